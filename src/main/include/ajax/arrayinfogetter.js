// The array page (served as /include/ajax/arrayinfogetter.js): adding a server to the array,
// removing one and synchronizing the secondaries, through /ajax/array.html (browserArrayAjax: fields
// addremove add or remove, currenthost, port, sync; JSON validHost and errorMsg), with the answer in
// the page's message box (divpopup).

function arrayMessage( html )
{
	document.getElementById( "divpopupmsg" ).innerHTML = html;
	document.getElementById( "divpopup" ).style.visibility = "visible";
}

function arrayRequest( fields, onAnswer )
{
	var request = new XMLHttpRequest();
	request.open( "POST", "/ajax/array.html", true );
	request.setRequestHeader( "Content-Type", "application/x-www-form-urlencoded" );
	request.onreadystatechange = function ()
	{
		if ( request.readyState == 4 )
			onAnswer( request.status == 200 && request.responseText.charAt( 0 ) == "{" ? JSON.parse( request.responseText )
				: { errorMsg: "No answer from the server (" + request.status + ")." } );
	};
	var body = [];
	for ( var name in fields )
		body.push( name + "=" + encodeURIComponent( fields[name] ) );
	request.send( body.join( "&" ) );
}

// the host field adds that server (at the port typed), the servers' radios remove the checked one
function getRemoteInfo( field, port )
{
	var fields;
	if ( field.type == "text" )
		fields = { addremove: "add", currenthost: field.value, port: port.value };
	else
	{
		var servers = field.length ? field : [field], checked = null;
		for ( var i = 0; i < servers.length; i++ )
			if ( servers[i].checked )
				checked = servers[i].value;
		if ( checked == null )
			return arrayMessage( "Select the server to delete." );
		if ( !confirm( "Delete " + checked + " from the array?" ) )
			return;
		fields = { addremove: "remove", currenthost: checked };
	}
	arrayMessage( "Contacting " + fields.currenthost + "..." );
	arrayRequest( fields, function ( answer )
	{
		if ( answer.validHost == "true" && ( answer.errorMsg == "null" || answer.errorMsg == "OK" ) )
			location.reload();
		else
			arrayMessage( answer.errorMsg );
	} );
}

// post is a secondary's name, or ALL
function syncSecondaries( button, post )
{
	button.disabled = true;
	arrayRequest( { sync: post }, function ( answer )
	{
		button.disabled = false;
		arrayMessage( answer.errorMsg == "null" ? "Synchronizing " + post + ": the job is in the job queue." : answer.errorMsg );
	} );
}
