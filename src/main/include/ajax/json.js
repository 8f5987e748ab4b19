// The pages' JSON helper (served as /include/ajax/json.js): the browser's own JSON object parses and
// writes JSON; a JSON text also reads itself.
String.prototype.parseJSON = function () { return JSON.parse( this ); };
