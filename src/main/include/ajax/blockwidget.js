// The block web categories screen's clock field (served as /include/ajax/blockwidget.js): g_gizmo, the
// box that sets the hours a blocked category is blocked in. A clock field (hiddencategoryexception
// <index>) holds the hour mask that the server reads back (policyDataBlock.setField): hour h is bit
// h+1, 33554430 all day; it is written as "mask_mask" (equal start and end masks), so that no mask is
// taken for a time frame filter's uid. The Block / Allow choices are coloured by master.js
// (updateBlockAllowClass); the clock image shows while Block is (blockwidget.css).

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
