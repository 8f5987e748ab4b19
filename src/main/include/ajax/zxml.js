// The pages' request helper (served as /include/ajax/zxml.js): zXmlHttp.createRequest() gives the
// browser's XMLHttpRequest.
var zXmlHttp = {
	createRequest: function () { return new XMLHttpRequest(); }
};
