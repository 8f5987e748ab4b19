package unnamed;

import java.io.InputStream;

import wc.cf.server.cfsJobRequestData;

public final class ReportRequestArchiveReader extends XmlObjectReader
{
	private static final String componentName = "cfsReportRequestArchiveReader";
	private cfsJobRequestData reportRequest = null;

	public  ReportRequestArchiveReader(InputStream input)
	{
		super(input);

		reportRequest = null;

	} // end: ReportRequestArchiveReader --------------------------------------------

	//------------------------------------------------------------------------
	// Keep the finished object if it is a job request.
	//------------------------------------------------------------------------
	@Override
	public void finishObject(Object obj)
	{
		// Other objects are ignored, and if several job requests finish, the last one wins.
		// getReportRequest stays null until parseData finishes one.
		if(obj instanceof cfsJobRequestData) {
			reportRequest = (cfsJobRequestData)obj;
		}

	} // end: finishObject ----------------------------------------------------

	public cfsJobRequestData getReportRequest()
	{
		return(reportRequest);

	} // end: getReportRequest ------------------------------------------------------

}
