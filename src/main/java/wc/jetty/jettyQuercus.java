package wc.jetty;

import com.caucho.quercus.servlet.QuercusServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class jettyQuercus extends QuercusServlet 
{
    @Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{			
		// Creates the session if there is none, so history is kept even for the first page.
		HttpSession session=request.getSession(true);

		// The session created has to store the previous pages history
		jettySessionData sessionData = jettySessionManager.getInstance().getSession(session.getId());

		// The history is recorded only if the listener has already registered the session.
		if(sessionData != null)
			sessionData.pageHistoryAdd(request.getRequestURI());

		// Allow to destroy the session if the user logout
		if(request.getServletPath().endsWith("logout.php"))
			session.invalidate();
		
		// The session is invalidated before the servlet runs, so logout.php itself is served with
		// the session already ended.
		super.service(request, response);
	}
}
