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

// A pulldown written where its script stands (wfwPulldown): dropdown(name, style, locked, onchange),
// then addOption(value, text), setDefaultOption(value) and build(). A locked one (1) shows its
// default and still posts it.
function dropdown( name, style, locked, onchange )
{
	var options = [];
	var selected = null;
	return {
		addOption: function ( value, text ) { options.push( [value, text] ); },
		setDefaultOption: function ( value ) { selected = value; },
		build: function ()
		{
			var select = document.createElement( "select" );
			select.name = name;
			select.className = style;
			if ( onchange )
				select.setAttribute( "onchange", onchange );
			for ( var i = 0; i < options.length; i++ )
				select.options.add( new Option( options[i][1], options[i][0], options[i][0] == selected, options[i][0] == selected ) );
			var html = select.outerHTML;
			if ( locked == 1 )
			{
				select.disabled = true;
				html = select.outerHTML + '<input type="hidden" name="' + name.replace( /"/g, "&quot;" ) + '">';
			}
			document.write( html );
			if ( locked == 1 )
			{
				var fields = document.getElementsByName( name );
				fields[fields.length - 1].value = selected != null ? selected : ( options.length ? options[0][0] : "" );
			}
		}
	};
}

// How formHandler submits a form: in its own window, or into a popup window of its own
var WINDOW_TYPE_SUBMIT = 0;
var WINDOW_TYPE_SUBMIT_TO_SAME_WINDOW = 1;
var WINDOW_TYPE_SUBMIT_TO_POPUP = 2;
var WINDOW_TYPE_SUBMIT_TO_NEW_POPUP = 3;
var WINDOW_TYPE_SUBMIT_TO_NEW_POPUP_REPORT = 4;
var WINDOW_TYPE_SUBMIT_TO_NEW_POPUP_NETWORK = 5;
var WINDOW_TYPE_SUBMIT_TO_NEW_POPUP_NETWORK_CHANGED = 6;
var WINDOW_TYPE_SUBMIT_FROM_POPUP_TO_NEW_POPUP = 7;
var WINDOW_TYPE_BROWSE_POPUP = 8;

// Submits the form (with the button clicked, as the browser would) where its window type says.
function formHandler( form, type )
{
	var event = window.event;
	var button = event && event.target;
	var pressed = null;
	if ( button && button.form == form && button.name && /submit/i.test( button.type ) )
	{
		pressed = document.createElement( "input" );
		pressed.type = "hidden";
		pressed.name = button.name;
		pressed.value = button.value;
		form.appendChild( pressed );
	}
	if ( event && event.type == "click" )
		event.preventDefault();
	// the group and ID dialogs (L1 COMMON) take their submit as a GET (browserCommon)
	if ( type == WINDOW_TYPE_SUBMIT_FROM_POPUP_TO_NEW_POPUP && form.L1 && form.L1.value == "COMMON" )
		form.method = "GET";
	if ( type == WINDOW_TYPE_SUBMIT || type == WINDOW_TYPE_SUBMIT_TO_SAME_WINDOW )
		form.target = "";
	else
		form.target = newWindow( "about:blank", "formWindow" + type ).name;
	form.submit();
	if ( pressed )
		form.removeChild( pressed );
	return false;
}

// Opens a window: newWindow(url), newWindow(url, height), newWindow(url, height, width) or
// newWindow(url, windowName).
function newWindow( url, height, width )
{
	var name = typeof height == "string" ? height : "";
	var size = "scrollbars=yes,resizable=yes,width=" + ( width > 0 ? width : 680 ) +
		",height=" + ( typeof height == "number" && height > 0 ? height : 600 );
	return window.open( url, name, size );
}

// The login's answer: the page asked for opens after the delay (ms).
function redirectToWithDelay( url, delay )
{
	setTimeout( function () { location.replace( url ); }, delay );
}

function popUpWithScroll( url, id )
{
	return window.open( url, "popup" + id, "scrollbars=yes,resizable=yes,width=680,height=600" );
}

function popUpDashboard( url, id, width )
{
	return window.open( url, "dashboard" + id, "scrollbars=yes,resizable=yes,width=" + width + ",height=600" );
}

function openPopup( url )
{
	return window.open( url, "", "scrollbars=yes,resizable=yes,width=680,height=600" );
}

// The groups and IDs a form is for: the hidden frame's selectedGroups and selectedIds replace the
// display frame's "Initializing..." boxes.
function gaiselected_load()
{
	var display = window.frames["display"];
	var hidden = window.frames["hidden"];
	var groups = display && display.document.getElementById( "ID_SELECTED_GROUPS" );
	if ( !groups || !hidden || hidden.selectedGroups == null )
	{
		setTimeout( gaiselected_load, 200 );
		return;
	}
	groups.innerHTML = hidden.selectedGroups;
	var ids = display.document.getElementById( "ID_SELECTED_IDS" );
	if ( ids )
		ids.innerHTML = hidden.selectedIds;
}

// Posts an empty form to a URL into the named frame (the group and ID dialogs answer a POST).
function postToFrame( url, target )
{
	var form = document.createElement( "form" );
	form.method = "POST";
	form.action = url;
	form.target = target;
	document.body.appendChild( form );
	form.submit();
	document.body.removeChild( form );
}

// The group and ID dialogs' frames: the display frame is posted for first, then the hidden frame
// with the selected group's IDs, which fills it.
function loadIds()
{
	if ( loadIds.done )
		return;
	loadIds.done = true;
	var frames = document.getElementsByTagName( "iframe" );
	var display = frames["display"], hidden = frames["hidden"];
	display.addEventListener( "load", function () { postToFrame( hidden.src, "hidden" ); }, { once: true } );
	postToFrame( display.src, "display" );
}

// A group chosen in a dialog's list: its IDs are loaded into the hidden frame.
function getIds( mode, action, groups, command )
{
	postToFrame( "/common/" + mode + "/" + action + "/ids/" + groups.value + "/" + ( command ? command.value : "" ), "hidden" );
}

// An ID clicked in the Modify dialog's ID list: the hidden frame loads that ID's properties by its
// name (browserCommon takes a seventh path segment for a name, not a group id), which
// updateGaiProperties puts into the dialog's form.
function getIdInfo( mode, action, ids )
{
	postToFrame( "/common/" + mode + "/" + action + "/ids/" + ids.value + "/properties/name", "hidden" );
}

function showContentGaiSearch( idList )
{
	document.getElementById( "ID_IDS_LIST" ).innerHTML = idList;
}

// A group list chosen: the IDs chosen before are cleared (and the other way round).
function clearGroups()
{
	var groups = document.Form1.Groups;
	if ( groups )
		groups.selectedIndex = -1;
}

function setDefault( select, value )
{
	if ( select )
		select.value = value;
}

function resetForm()
{
	document.Form1.reset();
}

// The submit buttons' check before they post (onclick.checkdata)
function checkData()
{
	return true;
}

// Enter in the field runs the button beside it instead of submitting the form.
function reformatEnter( field )
{
	if ( field )
		field.onkeydown = function ( e ) { return e.key != "Enter"; };
}

// A policy chosen in a policy pulldown: the hidden frame loads it (its name is the query).
function loadPolicy( path, policy )
{
	parent.hidden.location.replace( path + "?" + encodeURIComponent( policy ) );
}

// A category's radio buttons (block, allow) named prefixN: their labels (prefixN0, prefixN1) show
// the choice.
function updateBlockAllowClass( radio )
{
	var radios = document.getElementsByName( radio.name );
	var classes = ["block", "allow"];
	for ( var i = 0; i < radios.length && i < 2; i++ )
	{
		var label = document.getElementById( radio.name + i );
		if ( label )
			label.className = radios[i].checked ? classes[i] : "form1";
	}
}

// Select All (1) / Deselect All (0): checks or clears every checkbox of this name.
function selectAllToggle( state, name )
{
	var boxes = document.getElementsByName( name );
	for ( var i = 0; i < boxes.length; i++ )
		if ( boxes[i].type == "checkbox" )
			boxes[i].checked = state == 1;
}

// The rows' radios (prefixN; their indexes skip some numbers, as the category indexes do).
function rowRadios( type, prefix )
{
	var rows = [];
	var inputs = document.getElementsByTagName( "input" );
	for ( var i = 0; i < inputs.length; i++ )
		if ( inputs[i].type == type && inputs[i].name.match( "^" + prefix + "[0-9]+$" ) )
			rows.push( inputs[i] );
	return rows;
}

function updateBlockAllowClasses( type, prefix )
{
	var radios = rowRadios( type, prefix );
	for ( var i = 0; i < radios.length; i++ )
		if ( radios[i].checked )
			updateBlockAllowClass( radios[i] );
}

function resetBlockAllowClasses( type, prefix )
{
	setTimeout( function () { updateBlockAllowClasses( type, prefix ); }, 0 );
}

// "All On" / "All Off", "Block All" / "Allow All": checks the radio of this value in every row.
function changeMultipleElements( value, type, prefix )
{
	var radios = rowRadios( type, prefix );
	for ( var i = 0; i < radios.length; i++ )
		if ( radios[i].value == value )
			radios[i].checked = true;
	updateBlockAllowClasses( type, prefix );
}

// The policy's blocked content types or protocols (the hidden frame's list): each checkbox whose
// values (comma separated) are all in the list is checked.
function updateSelectedContentTypes( selectedValues )
{
	var boxes = document.Form1.querySelectorAll( "input[type=checkbox]" );
	for ( var i = 0; i < boxes.length; i++ )
		boxes[i].checked = boxes[i].value.split( "," ).every( function ( v ) { return selectedValues.indexOf( v ) >= 0; } );
}

// The groups and IDs search dialog's buttons: browserCommon takes their commands (L2 GAISELECTOR)
// from a GET, which the button clicked then sends.
function saveSelectedIdsSubmit()
{
	document.Form1.method = "GET";
}

function finalSubmit()
{
	saveSelectedIdsSubmit();
}

// The search dialog's selection saved: the form's hidden frame reloads it (and so fills its boxes).
function reloadGai( url )
{
	window.frames["hidden"].location.replace( url );
}
