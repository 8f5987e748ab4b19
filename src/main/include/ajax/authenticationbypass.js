// The authentication manager screen (served as /include/ajax/authenticationbypass.js): the Bypassed
// and Pending Bypass lists, read again every 10 seconds from data.html (browserAuthenticationManagerData:
// type configured or concerned as the View asks, source the array member chosen; JSON timer,
// configured, concerned or msg), and the changes the lists' controls post to it (deletes, toggles,
// upgrades, entryId with url and useragent, clearconcerned).

var bypassUrl = "/advancedsettings/proxysettings/authenticationmanager/data.html";
var bypassPoller = null;
var bypassLists = null;

// the ids of the Bypassed and Pending Bypass lists' boxes
function startPoller( configuredId, concernedId )
{
	bypassLists = [configuredId, concernedId];
	resumePoller();
}

function resumePoller()
{
	bypassPoller = new PeriodicalExecuter( readBypassLists, 10 );
	readBypassLists();
}

function bypassFields( fields )
{
	if ( $( "member" ) )
		fields.source = $( "member" ).value;
	return fields;
}

function readBypassLists()
{
	var view = document.Form1.view, fields = {};
	if ( view[0].checked )
		fields.type = "configured";
	if ( view[1].checked )
		fields.type = "concerned";
	wavecrestRequest( "GET", bypassUrl, bypassFields( fields ), function ( text )
	{
		var data;
		try { data = JSON.parse( text ); } catch ( e ) { data = { msg: text }; }
		$( "ERROR" ).textContent = data.msg || "";
		$( "ERROR" ).style.display = data.msg ? "block" : "none";
		$( "TIMER" ).textContent = data.timer || "";
		$( bypassLists[0] ).innerHTML = data.configured || "";
		$( bypassLists[1] ).innerHTML = data.concerned || "";
	} );
}

function updateParameters()
{
	readBypassLists();
}

function updateSource()
{
	readBypassLists();
}

function toggleReload( button )
{
	if ( bypassPoller )
	{
		bypassPoller.stop();
		bypassPoller = null;
		button.innerHTML = "<strong><u>R</u></strong>esume";
	}
	else
	{
		resumePoller();
		button.innerHTML = "<strong><u>P</u></strong>ause";
	}
}

function postBypassChange( fields )
{
	wavecrestRequest( "POST", bypassUrl, bypassFields( fields ), readBypassLists );
}

function removeEntry( id )
{
	postBypassChange( { deletes: id } );
}

function toggleConfiguredEntry( checkbox )
{
	postBypassChange( { toggles: checkbox.value } );
}

function upgradeConcernedEntry( checkbox )
{
	postBypassChange( { upgrades: checkbox.value } );
}

function clearconcerned()
{
	postBypassChange( { clearconcerned: "true" } );
}

// a bypass entry's URL or domain and User-Agent (column 0 or 1 clicked), or a new one (id -1)
function edit( id, column )
{
	var url = $( "url" + id ), agent = $( "useragent" + id );
	showPopup( id == -1 ? "Add new bypass entry" : "Edit bypass entry",
		[["URL or Domain", url ? url.textContent : ""], ["User-Agent", agent ? agent.textContent : ""]], function ( values )
	{
		postBypassChange( { entryId: id, url: values[0], useragent: values[1] } );
	} );
}

function addnewbypass()
{
	edit( -1, 0 );
}
