// The admin screens' common functions (served as /include/master.js).

// functions to run once the page has loaded, in the order registered
var onLoadFunctions = [];

function registerOnLoad( fn )
{
	onLoadFunctions.push( fn );
}

window.addEventListener( "load", function ()
{
	for ( var i = 0; i < onLoadFunctions.length; i++ )
		onLoadFunctions[i]();
} );
