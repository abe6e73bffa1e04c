/*
 * Serves an HTML page that shows one chart picked by the "graph" request parameter. It creates
 * seven report beans and picks one by that parameter. The chosen bean writes a PNG under a
 * timestamped file name and returns image-map markup. The page then writes optional navigation
 * links, that map, and an img tag pointing at the DisplayChart servlet. The chart markup sits
 * inside an application-scoped cache block keyed by the full request URL, and it runs again only
 * when no cached copy is served. When "flush=true" is sent, the cache library's flush tag runs
 * first.
 */
package jsp;

import java.beans.Beans;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class graphgeneration extends org.apache.jasper.runtime.HttpJspBase {


  /**
   * Guards the one-time call to _jspx_init; it is checked once without a lock and again inside the
   * lock, so the init body runs once per class.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      // Everything from here down runs inside one try, so any Throwable goes to the page error
      // handler below. The finally block always hands the page context back to the factory.
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments ask for an 8192-byte buffer that flushes automatically, and for a session.
      // The empty string means no error page is named.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n");

// Only the exact value "true" triggers the flush; "TRUE" or a missing parameter skips it, and the
// cached block below may then be served unchanged.
if(request.getParameter("flush")!=null && request.getParameter("flush").equals("true")){

      out.write("\n    ");
      com.opensymphony.oscache.web.tag.FlushTag _jspx_th_cache_flush_0 = new com.opensymphony.oscache.web.tag.FlushTag();
      _jspx_th_cache_flush_0.setPageContext(pageContext);
      _jspx_th_cache_flush_0.setParent(null);
      try {
        int _jspx_eval_cache_flush_0 = _jspx_th_cache_flush_0.doStartTag();
        // The flush tag is a plain tag, so a buffered-body result is rejected with an exception
        // instead of being processed.
        if (_jspx_eval_cache_flush_0 == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_TAG) {
          throw new javax.servlet.jsp.JspTagException("Since tag handler class com.opensymphony.oscache.web.tag.FlushTag does not implement BodyTag, it can't return BodyTag.EVAL_BODY_TAG");
        }
        if (_jspx_eval_cache_flush_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          do {
          } while (_jspx_th_cache_flush_0.doAfterBody() == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN);
        }
        // SKIP_PAGE from the end tag stops the page here; the outer finally still releases the
        // page context.
        if (_jspx_th_cache_flush_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
      } finally {
        _jspx_th_cache_flush_0.release();
      }

      out.write("\n");
}
      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");

	// Each bean lookup below takes the same shape: look under its name in page scope, and create
	// it through Beans.instantiate only if it is absent. Page scope lasts one request, so in
	// practice each request gets new instances. All seven are built before the cache tag decides
	// whether its body runs at all.
	com.adventnet.cm.cvsmanager.ActiveUser  activeuser = null;
        synchronized (pageContext) {
          activeuser = (com.adventnet.cm.cvsmanager.ActiveUser) pageContext.getAttribute("activeuser", PageContext.PAGE_SCOPE);
          if (activeuser == null){
	    
            try {
              activeuser = (com.adventnet.cm.cvsmanager.ActiveUser) Beans.instantiate(this.getClass().getClassLoader(), "com.adventnet.cm.cvsmanager.ActiveUser");
            } catch (ClassNotFoundException exc) {
              // A missing class becomes a checked InstantiationException. Any other creation
              // failure is wrapped in a ServletException. Both reach the outer catch and the page
              // error handler.
              throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "com.adventnet.cm.cvsmanager.ActiveUser", exc);
            }
	    
            // Stored so that later lookups of "activeuser" in this page find the same instance.
            pageContext.setAttribute("activeuser", activeuser, PageContext.PAGE_SCOPE);
          }
        }

      out.write("\n");

	com.adventnet.cm.cvsmanager.WeeklyActivity  weeklyactivity = null;
        synchronized (pageContext) {
          weeklyactivity = (com.adventnet.cm.cvsmanager.WeeklyActivity) pageContext.getAttribute("weeklyactivity", PageContext.PAGE_SCOPE);
          if (weeklyactivity == null){
	    
            try {
              weeklyactivity = (com.adventnet.cm.cvsmanager.WeeklyActivity) Beans.instantiate(this.getClass().getClassLoader(), "com.adventnet.cm.cvsmanager.WeeklyActivity");
            } catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "com.adventnet.cm.cvsmanager.WeeklyActivity", exc);
            }
	    
            // Stored under "weeklyactivity" for later lookups in this request.
            pageContext.setAttribute("weeklyactivity", weeklyactivity, PageContext.PAGE_SCOPE);
          }
        }

      out.write("\n");

	com.adventnet.cm.cvsmanager.RepositoryDevelopmentGraph  rdg = null;
        synchronized (pageContext) {
          rdg = (com.adventnet.cm.cvsmanager.RepositoryDevelopmentGraph) pageContext.getAttribute("rdg", PageContext.PAGE_SCOPE);
          if (rdg == null){
	    
            try {
              rdg = (com.adventnet.cm.cvsmanager.RepositoryDevelopmentGraph) Beans.instantiate(this.getClass().getClassLoader(), "com.adventnet.cm.cvsmanager.RepositoryDevelopmentGraph");
            } catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "com.adventnet.cm.cvsmanager.RepositoryDevelopmentGraph", exc);
            }
	    
            // Stored under "rdg", the name used for the lookup above.
            pageContext.setAttribute("rdg", rdg, PageContext.PAGE_SCOPE);
          }
        }

      out.write("\n");

	com.adventnet.cm.cvsmanager.ActivityByDay  activitybyday = null;
        synchronized (pageContext) {
          activitybyday = (com.adventnet.cm.cvsmanager.ActivityByDay) pageContext.getAttribute("activitybyday", PageContext.PAGE_SCOPE);
          if (activitybyday == null){
	    
            try {
              activitybyday = (com.adventnet.cm.cvsmanager.ActivityByDay) Beans.instantiate(this.getClass().getClassLoader(), "com.adventnet.cm.cvsmanager.ActivityByDay");
            } catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "com.adventnet.cm.cvsmanager.ActivityByDay", exc);
            }
	    
            // Stored under "activitybyday" for later lookups in this request.
            pageContext.setAttribute("activitybyday", activitybyday, PageContext.PAGE_SCOPE);
          }
        }

      out.write("\n");

	com.adventnet.cm.cvsmanager.ModuleSpaceReport modulespacereport = null;
        synchronized (pageContext) {
          modulespacereport = (com.adventnet.cm.cvsmanager.ModuleSpaceReport) pageContext.getAttribute("modulespacereport", PageContext.PAGE_SCOPE);
          if (modulespacereport == null){
	    
            try {
              modulespacereport = (com.adventnet.cm.cvsmanager.ModuleSpaceReport) Beans.instantiate(this.getClass().getClassLoader(), "com.adventnet.cm.cvsmanager.ModuleSpaceReport");
            } catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "com.adventnet.cm.cvsmanager.ModuleSpaceReport", exc);
            }
	    
            // Stored under "modulespacereport" for later lookups in this request.
            pageContext.setAttribute("modulespacereport", modulespacereport, PageContext.PAGE_SCOPE);
          }
        }

      out.write("\n");

	com.adventnet.cm.cvsmanager.YearwiseReport yearwisereport = null;
        synchronized (pageContext) {
          yearwisereport = (com.adventnet.cm.cvsmanager.YearwiseReport) pageContext.getAttribute("yearwisereport", PageContext.PAGE_SCOPE);
          if (yearwisereport == null){
	    
            try {
              yearwisereport = (com.adventnet.cm.cvsmanager.YearwiseReport) Beans.instantiate(this.getClass().getClassLoader(), "com.adventnet.cm.cvsmanager.YearwiseReport");
            } catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "com.adventnet.cm.cvsmanager.YearwiseReport", exc);
            }
	    
            // Stored under "yearwisereport" for later lookups in this request.
            pageContext.setAttribute("yearwisereport", yearwisereport, PageContext.PAGE_SCOPE);
          }
        }

      out.write("\n");

	com.adventnet.cm.cvsmanager.BranchGrowthGraph branchgraph = null;
        synchronized (pageContext) {
          branchgraph = (com.adventnet.cm.cvsmanager.BranchGrowthGraph) pageContext.getAttribute("branchgraph", PageContext.PAGE_SCOPE);
          if (branchgraph == null){
	    
            try {
              branchgraph = (com.adventnet.cm.cvsmanager.BranchGrowthGraph) Beans.instantiate(this.getClass().getClassLoader(), "com.adventnet.cm.cvsmanager.BranchGrowthGraph");
            } catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "com.adventnet.cm.cvsmanager.BranchGrowthGraph", exc);
            }
	    
            // Stored under "branchgraph" for later lookups in this request.
            pageContext.setAttribute("branchgraph", branchgraph, PageContext.PAGE_SCOPE);
          }
        }

      out.write("\n\n");
      // Output in this block is cached for 300 seconds in application scope, so every user who
      // sends the same URL and query string shares one copy.
      com.opensymphony.oscache.web.tag.CacheTag _jspx_th_cache_0 = new com.opensymphony.oscache.web.tag.CacheTag();
      _jspx_th_cache_0.setPageContext(pageContext);
      _jspx_th_cache_0.setParent(null);
      _jspx_th_cache_0.setTime(300);
      _jspx_th_cache_0.setScope("application");
      // The key is the URL joined directly to the query string. With no query string, the word
      // "null" is appended.
      _jspx_th_cache_0.setKey(request.getRequestURL()+request.getQueryString());
      try {
        int _jspx_eval_cache_0 = _jspx_th_cache_0.doStartTag();
        // SKIP_BODY means a cached copy is used, so no bean is asked to draw and no new file name
        // is made.
        if (_jspx_eval_cache_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          try {
            if (_jspx_eval_cache_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
              // When the tag asks for a buffered body, output is captured in a BodyContent so the
              // tag can store it. The finally below must pop it, or later writes would go to the
              // wrong writer.
              out = pageContext.pushBody();
              _jspx_th_cache_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
              _jspx_th_cache_0.doInitBody();
            }
            do {
            out.write("\n<script language=\"javascript\" src=\"../scripts/frameutil.js\" type=\"text/javascript\"></script>\n<body bgcolor=\"#FFFAF6\" leftmargin=0 topmargin=0\">\n");

	// String.valueOf turns a missing parameter into "null", so the equals checks below never meet
	// a null. A value that matches no branch leaves fileName and useMap null. The page then links
	// "filename=null" and writes usemap="#null".
	String graph= String.valueOf(request.getParameter("graph"));
	// The millisecond timestamp makes each drawn file name differ between requests that are not
	// served from the cache.
	long timeStamp= System.currentTimeMillis();
	String displayNavigation = new String();
	String fileName = null;
	String useMap = null;
	String imageMap = new String();
	int graphWidth= 0, graphHeight= 0;
	
	if(graph.equals("weeklyactivity")){
		fileName=  "weeklyactivity_"+timeStamp+".png";
		imageMap=  weeklyactivity.createGraph(fileName);
		useMap= "weeklyactivity";
		graphWidth= 310;
		graphHeight= 220;
	}
	else if(graph.equals("repositorydev")){
		String usrName= request.getParameter("replist");
		String selectDate = request.getParameter("select_date");
		fileName= "repositorydev_"+timeStamp+"_graph.png";
		imageMap= rdg.createGraph(usrName, selectDate, fileName);
		useMap= "repdevelopment";
		graphWidth= 470;
		graphHeight= 210;
	}
	else if(graph.equals("activeuser")){
		String repName = request.getParameter("repname");
		String timeLimit = request.getParameter("user_timelimit");
		// fileNamePart changes slashes to underscores, so repname "a/b" gives a file name starting
		// "a_b_activeuser_". A missing repname gives "null_activeuser_...".
		fileName= fileNamePart(repName)+"_activeuser_"+timeStamp+".png";
		imageMap= activeuser.createGraph(repName, timeLimit, fileName);
		graphWidth= 380;
		graphHeight= 200;
		useMap= "activeuser";
	}
	else if(graph.equals("activitybyday")){
		String repName= request.getParameter("repname");
		String checkInDate= request.getParameter("checkindate");
		fileName= fileNamePart(repName)+"_activitybyday_"+timeStamp+".png";
		imageMap= activitybyday.createGraph(repName, checkInDate, fileName);
		graphWidth= 360;
		graphHeight= 200;
		useMap= "activitymap";
	}
	else if(graph.equals("modulespacereport")){
		String repName= request.getParameter("repname");
		String checkInDate= request.getParameter("checkindate");
		fileName= fileNamePart(repName)+"_modulespacereport_"+timeStamp+".png";
		imageMap= modulespacereport.createGraph(repName, checkInDate, fileName);
		graphWidth= 386;
		graphHeight= 200;
		useMap= "modulemap";
	}
	else if(graph.equals("codechangesgraph") || graph.equals("commitsgraph")){
		// The width of 1975 is what the yearly report bean receives. The value set after the call
		// is never written to the page.
		graphWidth= 1975;
		int year=0, month=0, week=0;
		// graphId is passed to the yearly report bean; the code only changes it for the
		// code-changes graph when a week is chosen.
		int graphId = 1;	// 0 for the weekly code changes graph, 1 otherwise
		String repName= request.getParameter("repname");
		fileName= fileNamePart(repName)+"_"+graph+"_"+timeStamp+".png";
		String selectYear= request.getParameter("year");
		String selectMonth=request.getParameter("month");
		String selectWeek=request.getParameter("week");

		if(selectYear != null){
			// A non-numeric year, month or week throws NumberFormatException. That stops the body,
			// and the exception goes to the cache tag's doCatch.
			year = Integer.parseInt(selectYear);
		}
		if(selectMonth != null){
			month = Integer.parseInt(selectMonth);
		}
		if(selectWeek != null){
			week = Integer.parseInt(selectWeek);
			if(graph.equals("codechangesgraph"))
				graphId = 0;
		}
		imageMap= yearwisereport.createGraph(repName, graphWidth, month, year, graph, week, fileName, graphId);
		graphWidth= 360;
		graphHeight= 200;
		useMap = graph;
		// The base link keeps repname and graph, so each crumb reopens the same report at a wider
		// range.
		String link = "graphgeneration.jsp?repname="+repName+"&graph="+graph;
		
		// The crumbs build on each other. With year=7, month=4 and week=2, the page shows Year
		// (base link), Month (base plus "&year=7"), and Week (base plus "&year=7&month=4"). With
		// year 0, no crumbs appear even if month or week is set.
		if(year != 0){
			displayNavigation += "<a href=\""+escapeHtml(link)+"\">Year</a>";
		}
		if(year != 0 && month != 0){
			link += "&year="+year;
			displayNavigation += " >> <a href=\""+escapeHtml(link)+"\">Month</a>";
		}
		if(year != 0 && month != 0 && week != 0){
			// link1 is built on top of link, which already had the year appended in the previous
			// step, so only the month is added.
			String link1 = link+"&month="+month;
			displayNavigation += " >> <a href=\""+escapeHtml(link1)+"\">Week</a>";
		}
	}	
	else if(graph.equals("branchgrowth")){
		graphWidth= 1975;
		String repName= request.getParameter("repname");
		String branchName= request.getParameter("branchname");
		fileName= fileNamePart(repName)+"_branchgrowth_"+timeStamp+".png";
		// The bean is given a width of 1975; the 365 by 365 values after it are not written to the
		// page.
		imageMap= branchgraph.createGraph(repName, branchName, graphWidth, fileName);
		graphHeight= 365;
		graphWidth= 365;
		useMap= "branchgrowth";
	}
		
		// The file name is not escaped here; escapeHtml is applied to the whole URL when it is
		// written into the src attribute.
		String chartPath = request.getContextPath()+"/servlet/DisplayChart?filename="+fileName;

      out.write("\n");
      // displayNavigation holds links already escaped, and imageMap is the markup the bean
      // returned; both are written as they are.
      out.print(displayNavigation);
      out.print(imageMap);
      out.write("\n<img src=\"");
      out.print(escapeHtml(chartPath));
      out.write("\" usemap=\"#");
      // useMap is one of the fixed names set above, or the graph value that matched one of two
      // literals.
      out.print(useMap);
      out.write("\" border=\"0\">\n</body>\n");
            } while (_jspx_th_cache_0.doAfterBody() == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN);
          } finally {
            if (_jspx_eval_cache_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
              out = pageContext.popBody();
          }
        }
        // SKIP_PAGE from the cache tag's end stops the page before the trailing comment is
        // written.
        if (_jspx_th_cache_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
      } catch (Throwable _jspx_exception) {
        // Any Throwable from the cached body is passed to the tag. It does not reach the outer
        // page handler unless doCatch throws it again.
        _jspx_th_cache_0.doCatch(_jspx_exception);
      } finally {
        // doFinally runs before release, so the tag finishes its own cleanup even after an
        // exception.
        _jspx_th_cache_0.doFinally();
        _jspx_th_cache_0.release();
      }

      out.write("\n<!--$Id: graphgeneration.jsp,v 1.6 2005/09/03 03:47:52 devuser Exp $-->\n");
    } catch (Throwable t) {
      // Output buffered so far is discarded before the error is handled, so an error page does not
      // follow half a chart.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  // Keeps request-derived text used in an image file name free of path separators.
  private static String fileNamePart(String value) {
    // Only the two path separators are changed; a null input returns null and the caller's
    // concatenation then writes "null".
    if (value == null) return null;
    return value.replace('/', '_').replace('\\', '_');
  }

  // Escapes request-derived text before it is written into an HTML attribute.
  private static String escapeHtml(String value) {
    if (value == null) return null;
    // Each of the five HTML-significant characters becomes an entity, for example a"b becomes
    // a&quot;b. A null input returns null.
    StringBuffer escaped = new StringBuffer(value.length());
    // The buffer starts at the input length and grows as entities make the result longer.
    for (int index = 0; index < value.length(); index++) {
      char c = value.charAt(index);
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
