// A request to the admin server from a page (served as /include/tools/wavecrestRequest.js): the fields
// go in the query of a GET or as the form body of a POST; onAnswer gets the answer's text.

function wavecrestRequest( method, url, fields, onAnswer )
{
	var request = new XMLHttpRequest();
	var query = toQueryString( fields );
	request.open( method, method == "GET" && query ? url + "?" + query : url, true );
	request.setRequestHeader( "Content-Type", "application/x-www-form-urlencoded" );
	request.onreadystatechange = function ()
	{
		if ( request.readyState == 4 && request.status == 200 )
			onAnswer( request.responseText );
	};
	request.send( method == "POST" ? query : null );
}
