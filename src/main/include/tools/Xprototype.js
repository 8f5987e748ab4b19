// The program's additions to Prototype (served as /include/tools/Xprototype.js): toQueryString, the
// fields of an object as a form's URL-encoded text (name=value&...), as wavecrestRequest sends them.

function toQueryString( fields )
{
	var pairs = [];
	for ( var name in fields )
		pairs.push( encodeURIComponent( name ) + "=" + encodeURIComponent( fields[name] ) );
	return pairs.join( "&" );
}
