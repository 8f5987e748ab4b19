// A small dialog over the page (served as /include/tools/popup.js): a title, one text box for each
// [label, value] field and OK / Cancel; OK hands onOk the boxes' values in the same order.

function showPopup( title, fields, onOk )
{
	var popup = document.createElement( "div" );
	popup.className = "popup";
	var html = "<div class=\"popuptitle\"></div>";
	for ( var i = 0; i < fields.length; i++ )
		html += "<div><label></label><br><input type=\"text\" class=\"form1\" size=\"40\"></div>";
	popup.innerHTML = html + "<input type=\"button\" class=\"buttonM\" value=\"OK\"><input type=\"button\" class=\"buttonM\" value=\"Cancel\">";
	popup.firstChild.textContent = title;
	var labels = popup.getElementsByTagName( "label" ), boxes = popup.getElementsByTagName( "input" );
	for ( i = 0; i < fields.length; i++ )
	{
		labels[i].textContent = fields[i][0];
		boxes[i].value = fields[i][1];
	}
	boxes[fields.length].onclick = function ()
	{
		var values = [];
		for ( var b = 0; b < fields.length; b++ )
			values.push( boxes[b].value );
		document.body.removeChild( popup );
		onOk( values );
	};
	boxes[fields.length + 1].onclick = function () { document.body.removeChild( popup ); };
	document.body.appendChild( popup );
}
