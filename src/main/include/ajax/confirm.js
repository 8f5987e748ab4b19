// The confirmation before a button posts (served as /include/ajax/confirm.js):
// new ConfirmWidgetControl(button), setStaticMessage(html), init(button). Yes posts the form with
// confirmyes=yes (BrowserCgiData.isConfirmYes) and the button; No posts nothing.
function ConfirmWidgetControl( button )
{
	this.message = "Are you sure?";
	if ( button )
		this.init( button );
}

ConfirmWidgetControl.prototype.setStaticMessage = function ( html )
{
	this.message = html;
};

ConfirmWidgetControl.prototype.init = function ( button )
{
	if ( !button || button.confirmControl )
		return;
	button.confirmControl = this;
	var control = this, clicked = button.onclick;
	button.onclick = function ( event )
	{
		var text = control.message.replace( /<br\s*\/?>/gi, "\n" ).replace( /<[^>]*>/g, "" );
		if ( !confirm( text ) )
			return false;
		var yes = document.createElement( "input" );
		yes.type = "hidden";
		yes.name = "confirmyes";
		yes.value = "yes";
		button.form.appendChild( yes );
		return clicked ? clicked.call( this, event ) : true;
	};
};
