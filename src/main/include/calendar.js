// The date fields' calendar (served as /include/calendar.js): g_Calendar.showMe(event, 'Form1.Field',
// firstYear, lastYear) opens a month beside the click; a day chosen is written to the field as the
// server writes dates ("Dec 12, 2026"). The page gives the names DAYS_OF_WEEK and MONTHS.
var g_Calendar = null;

function Calendar( date )
{
	this.date = date;
	this.div = null;
	g_Calendar = this;
}

Calendar.prototype.showMe = function ( event, fieldPath, firstYear, lastYear )
{
	if ( this.div )
	{
		this.hide();
		return;
	}
	var path = fieldPath.split( "." );
	this.field = document.forms[path[0]].elements[path[1]];
	this.firstYear = firstYear;
	this.lastYear = lastYear;
	var shown = new Date( this.field.value );
	this.date = isNaN( shown ) ? new Date() : shown;
	this.div = document.createElement( "div" );
	this.div.className = "body1";
	this.div.style.cssText = "position:absolute;background:#fff;border:1px solid #003366;padding:4px;z-index:10;" +
		"left:" + event.pageX + "px;top:" + event.pageY + "px";
	document.body.appendChild( this.div );
	this.draw();
};

Calendar.prototype.hide = function ()
{
	document.body.removeChild( this.div );
	this.div = null;
};

// month and year pulldowns over the days of the month
Calendar.prototype.draw = function ()
{
	var self = this, month = this.date.getMonth(), year = this.date.getFullYear();
	var html = '<select name="calMonth">';
	for ( var m = 0; m < 12; m++ )
		html += '<option value="' + m + '"' + ( m == month ? " selected" : "" ) + ">" + MONTHS[m] + "</option>";
	html += '</select><select name="calYear">';
	for ( var y = this.firstYear; y <= this.lastYear; y++ )
		html += '<option' + ( y == year ? " selected" : "" ) + ">" + y + "</option>";
	html += "</select><table><tr>";
	for ( var d = 0; d < 7; d++ )
		html += "<th>" + DAYS_OF_WEEK[d] + "</th>";
	html += "</tr><tr>";
	var first = new Date( year, month, 1 ).getDay(), days = new Date( year, month + 1, 0 ).getDate();
	for ( var i = 0; i < first; i++ )
		html += "<td></td>";
	for ( var day = 1; day <= days; day++ )
	{
		html += '<td><a href="javascript:void(0);">' + day + "</a></td>";
		if ( ( first + day ) % 7 == 0 )
			html += "</tr><tr>";
	}
	this.div.innerHTML = html + "</tr></table>";
	var selects = this.div.getElementsByTagName( "select" );
	selects[0].onchange = selects[1].onchange = function ()
	{
		self.date = new Date( selects[1].value, selects[0].value, 1 );
		self.draw();
	};
	var links = this.div.getElementsByTagName( "a" );
	for ( var k = 0; k < links.length; k++ )
		links[k].onclick = function ()
		{
			self.field.value = MONTHS[month].substring( 0, 3 ) + " " + this.innerHTML + ", " + year;
			self.hide();
			return false;
		};
};

new Calendar( new Date() );
