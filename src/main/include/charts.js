// The dashboard's charts (served as /include/charts.js): a plain stand-in for the chart renderer.
// The charts are drawn by a Flash movie (/include/flash/open-flash-chart.swf), a renderer that this
// project does not hold, which asks the page for a chart's data through displaychart( id ) (its
// get-data flashvar). These functions fetch each chart's data as the pages ask for it (the
// dashboard's chart URLs; a chart page's form, posted to the page under the names it reads) and
// embed the movie with swfobject; without a Flash player the chart's message box shows the chart's
// title, or its error.

var chartData = {}, chartUrls = {};

function getChartData( id, url )
{
	chartUrls[id] = url;
	chartRequest( "GET", url, null, id );
}

// the items of a dashboard chart's own menu (its definition's <menu> in db/charts): the movie calls
// the item's function with the chart's id, which asks for the chart again with that setting changed
var chartMenu = { chartBar: ["type", "bar"], chartPie: ["type", "pie"], chartVisits: ["metric", "Visits"],
	chartHits: ["metric", "Hits"], chartBytes: ["metric", "Bytes"], chartYesterday: ["timeoption", "Yesterday"],
	chartLast7Days: ["timeoption", "Last 7 Days"], chartLastMonth: ["timeoption", "Last Month"] };
for ( var item in chartMenu )
	window[item] = ( function ( setting ) { return function ( id ) {
		getChartData( id, chartUrls[id].replace( new RegExp( "&" + setting[0] + "=[^&]*" ), "" ) + "&" + setting[0] + "="
			+ encodeURIComponent( setting[1] ) );
	}; } )( chartMenu[item] );

function updateChart()
{
	var form = document.Form1, fields = [];
	for ( var i = 0; i < form.elements.length; i++ )
	{
		var e = form.elements[i];
		if ( e.name && ( ( e.type != "checkbox" && e.type != "radio" ) || e.checked ) )
			fields.push( [e.name, e.value] );
		if ( e.name == "timeframe" && e.value != "-1" )
			fields.push( ["timeoption", e.value] );
		if ( e.name == "comparisonsParent" && e.checked )
			fields.push( ["includeparent", e.value] );
		if ( e.name == "comparisonsEnterprise" && e.checked )
			fields.push( ["includeenterprise", e.value] );
	}
	if ( form.timeframe && form.timeframe.value == "-1" )
	{
		fields.push( ["timestart", chartTime( form.StartDate, form.StartHour, form.StartAmPm, 0 )] );
		fields.push( ["timestop", chartTime( form.StopDate, form.StopHour, form.StopAmPm, -1000 )] );
	}
	var checked = [];
	for ( var c = 0; form.classifications && c < form.classifications.length; c++ )
		if ( form.classifications[c].checked )
			checked.push( form.classifications[c].value );
	fields.push( ["classifications", checked.join( "\n" )] );
	var body = [];
	for ( var f = 0; f < fields.length; f++ )
		body.push( encodeURIComponent( fields[f][0] ) + "=" + encodeURIComponent( fields[f][1] ) );
	chartRequest( "POST", location.pathname, body.join( "&" ), CHART_ID );
}

function updateClassification()
{
	updateChart();
}

// a date field (Dec 12, 2026), an hour (12, 1 ... 11) and AM/PM as the server's yyyy-MM-dd HH:mm:ss
function chartTime( date, hour, ampm, shift )
{
	var t = new Date( date.value );
	t.setHours( hour.value % 12 + ( ampm.selectedIndex == 1 ? 12 : 0 ) );
	t = new Date( t.getTime() + shift );
	var two = function ( n ) { return ( n < 10 ? "0" : "" ) + n; };
	return t.getFullYear() + "-" + two( t.getMonth() + 1 ) + "-" + two( t.getDate() ) + " " + two( t.getHours() ) + ":"
		+ two( t.getMinutes() ) + ":" + two( t.getSeconds() );
}

function chartRequest( method, url, body, id )
{
	var request = new XMLHttpRequest();
	request.open( method, url, true );
	request.setRequestHeader( "Content-Type", "application/x-www-form-urlencoded" );
	request.onreadystatechange = function ()
	{
		// the chart's JSON, alone or in the chart script element of ChartBuilderBase.render
		var json = request.responseText.replace( /^<SCRIPT[^>]*>|<\/SCRIPT>$/gi, "" );
		if ( request.readyState == 4 && request.status == 200 && json.charAt( 0 ) == "{" )
			showChart( id, json );
	};
	request.send( body );
}

function showChart( id, json )
{
	chartData[id] = json;
	var chart = JSON.parse( json ), message = document.getElementById( id + "_msgwrapper" );
	if ( swfobject.hasFlashPlayerVersion( "9" ) )
		swfobject.embedSWF( "/include/flash/open-flash-chart.swf", id, "" + CHART_WIDTH, "" + CHART_HEIGTH, "9",
			null, { "get-data": "displaychart", "id": id }, { "wmode": "transparent" } );
	else if ( message )
	{
		if ( chart.errorMsg )
			message.innerHTML = chart.errorMsg;
		else
			message.textContent = ( chart.title ? chart.title.text + ": " : "" ) + "the chart needs a Flash player.";
		// the chart's own menu, which the movie shows
		for ( var m = 0; chart.menu && m < chart.menu.values.length; m++ )
			message.insertAdjacentHTML( "beforeend", " <a href=\"javascript:" + chart.menu.values[m]["javascript-function"]
				+ "( '" + id + "' );\">" + chart.menu.values[m].text + "</a>" );
	}
}

// the movie's get-data call
function displaychart( id )
{
	return chartData[id];
}

function printChart()
{
	window.print();
}
