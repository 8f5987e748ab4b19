// A stand-in for the Prototype library (served as /include/tools/prototype.js): no registry here
// serves its page build (npm's "prototype" is a port to Node without these functions). Only what the
// authentication manager's scripts call: $ (an element by its id) and PeriodicalExecuter (a callback
// every so many seconds, until stop()).

function $( id )
{
	return document.getElementById( id );
}

function PeriodicalExecuter( callback, seconds )
{
	var executer = this;
	this.timer = setInterval( function () { callback( executer ); }, seconds * 1000 );
}

PeriodicalExecuter.prototype.stop = function ()
{
	clearInterval( this.timer );
};
