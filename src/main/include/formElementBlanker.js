// The report forms' field helpers (served as /include/formElementBlanker.js).

// febInit(tag, name, hint): the named field shows the hint until it is typed in; a hint left
// there is blanked before the form posts.
function febInit( tag, name, hint )
{
	var fields = document.getElementsByName( name );
	for ( var i = 0; i < fields.length; i++ )
	{
		var field = fields[i];
		if ( field.tagName.toLowerCase() != tag )
			continue;
		if ( field.value == "" )
			field.value = hint;
		field.addEventListener( "focus", function () { if ( this.value == hint ) this.value = ""; } );
		field.addEventListener( "blur", function () { if ( this.value == "" ) this.value = hint; } );
		field.form.addEventListener( "submit", function () { if ( field.value == hint ) field.value = ""; } );
	}
}

// An interactive report names its IDs: the "Display all IDs anonymously" box is cleared and off.
function disableAnonymous( interactive )
{
	var box = document.Form1.idpresentation;
	if ( box )
	{
		if ( interactive )
			box.checked = false;
		box.disabled = interactive;
	}
}
