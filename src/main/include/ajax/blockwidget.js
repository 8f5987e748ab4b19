// The block web categories screen's widgets (served as /include/ajax/blockwidget.js): the colours of
// each category's Block / Allow choice and the clock field (g_gizmo) that sets the hours a blocked
// category is blocked in. A clock field (hiddencategoryexception<index>) holds the hour mask that the
// server reads back (policyDataBlock.setField): hour h is bit h+1, 33554430 all day; it is written as
// "mask_mask" (equal start and end masks), so that no mask is taken for a time frame filter's uid.

var g_gizmo = null;

// the clock field's box, added to the form; the clock fields are named prefix + category index
function blockGizmo( form, prefix )
{
	var html = "";
	for ( var h = 0; h < 24; h++ )
		html += "<label><input type=\"checkbox\" value=\"" + h + "\">" + ( ( h + 11 ) % 12 + 1 ) + ( h < 12 ? "am" : "pm" )
			+ "</label>" + ( h % 6 == 5 ? "<br>" : " " );
	this.box = document.createElement( "div" );
	this.box.className = "gizmo";
	this.box.innerHTML = "<b>Blocked hours</b><br>" + html + "<input type=\"button\" class=\"buttonM\" value=\"Close\">";
	this.box.style.display = "none";
	form.appendChild( this.box );
	var gizmo = this;
	this.box.onclick = function ( e )
	{
		if ( e.target.type == "button" )
			gizmo.hideGizmo();
		else if ( e.target.type == "checkbox" )
			gizmo.store();
	};
	g_gizmo = this;
}

// opens the box under the clock image of a category whose Block choice is checked
blockGizmo.prototype.showGizmo = function ( img, field, radio )
{
	if ( !radio[0].checked )
		return;
	this.field = field;
	var mask = parseInt( field.value, 10 ) || 0;
	var boxes = this.box.getElementsByTagName( "input" );
	for ( var h = 0; h < 24; h++ )
		boxes[h].checked = ( mask & ( 1 << ( h + 1 ) ) ) != 0;
	var at = img.getBoundingClientRect();
	this.box.style.left = ( at.left + window.pageXOffset ) + "px";
	this.box.style.top = ( at.bottom + window.pageYOffset ) + "px";
	this.box.style.display = "block";
};

blockGizmo.prototype.store = function ()
{
	var mask = 0;
	var boxes = this.box.getElementsByTagName( "input" );
	for ( var h = 0; h < 24; h++ )
		if ( boxes[h].checked )
			mask |= 1 << ( h + 1 );
	this.field.value = mask + "_" + mask;
};

blockGizmo.prototype.hideGizmo = function ()
{
	this.box.style.display = "none";
};

// colours the choice of one radio group (its spans are <name>0 for Block and <name>1 for Allow); the
// Block choice's clock image shows while its span is of class block (blockwidget.css)
function updateBlockAllowClass( radio )
{
	var group = radio.form.elements[radio.name];
	var block = document.getElementById( radio.name + "0" );
	var allow = document.getElementById( radio.name + "1" );
	if ( block )
		block.className = group[0].checked ? "block" : "form1";
	if ( allow )
		allow.className = group[1].checked ? "allow" : "form1";
}

// the same for every input of the type whose name begins with the prefix
function updateBlockAllowClasses( type, prefix )
{
	for ( var f = 0; f < document.forms.length; f++ )
		for ( var e = 0, elements = document.forms[f].elements; e < elements.length; e++ )
			if ( elements[e].type == type && elements[e].name.indexOf( prefix ) == 0 )
				updateBlockAllowClass( elements[e] );
}
