// Suggestions under a text box as the user types (served as /include/ajax/autosuggest.js), on the ID
// finder and the dashboard's user trend. A SuggestionProvider asks the server's AJAX parser
// (/ajax/parser.html, browserAjaxParser) for the answer of the named static method, here
// browserSuggest.suggestIds (fields typedId and limit): a JSON array of texts.

function SuggestionProvider( className, methodName )
{
	this.className = className;
	this.methodName = methodName;
}

SuggestionProvider.prototype.requestSuggestions = function ( control, typed )
{
	var request = new XMLHttpRequest();
	request.open( "POST", "/ajax/parser.html", true );
	request.setRequestHeader( "Content-Type", "application/x-www-form-urlencoded" );
	request.onreadystatechange = function ()
	{
		if ( request.readyState == 4 && request.status == 200 && request.responseText.charAt( 0 ) == "[" )
			control.showSuggestions( typed, JSON.parse( request.responseText ) );
	};
	request.send( "className=" + encodeURIComponent( this.className ) + "&methodName=" + encodeURIComponent( this.methodName )
		+ "&typedId=" + encodeURIComponent( typed ) + "&limit=10" );
};

// a list under the text box; a click on a suggestion puts its ID (the text before " (") in the box
function AutoSuggestControl( textbox, provider )
{
	var control = this;
	this.textbox = textbox;
	this.list = document.createElement( "div" );
	this.list.className = "suggestions";
	this.list.style.display = "none";
	document.body.appendChild( this.list );
	textbox.setAttribute( "autocomplete", "off" );
	textbox.onkeyup = function ( e )
	{
		if ( e.keyCode == 27 || textbox.value == "" )
			control.list.style.display = "none";
		else
			provider.requestSuggestions( control, textbox.value );
	};
	textbox.onblur = function ()
	{
		setTimeout( function () { control.list.style.display = "none"; }, 200 );
	};
	this.list.onmousedown = function ( e )
	{
		if ( e.target.parentNode == control.list )
			textbox.value = e.target.textContent.split( " (" )[0];
		control.list.style.display = "none";
	};
}

AutoSuggestControl.prototype.showSuggestions = function ( typed, suggestions )
{
	if ( typed != this.textbox.value )
		return;
	this.list.innerHTML = "";
	for ( var i = 0; i < suggestions.length; i++ )
	{
		var item = document.createElement( "div" );
		item.textContent = suggestions[i];
		this.list.appendChild( item );
	}
	var at = this.textbox.getBoundingClientRect();
	this.list.style.left = ( at.left + window.pageXOffset ) + "px";
	this.list.style.top = ( at.bottom + window.pageYOffset ) + "px";
	this.list.style.display = suggestions.length > 0 ? "block" : "none";
};
