package com.adventnet.cm.cvsmanager;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.servlet.ServletUtilities;

// Serves /servlet/DisplayChart?filename=NAME: the PNG a graph bean saved in java.io.tmpdir. Only
// the last name part of the parameter is used, so no other folder can be read.
public class DisplayChart extends HttpServlet {

  protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    // getName keeps only the text after the last separator, so "../x.png" serves x.png. A missing
    // parameter makes new File(null) throw NullPointerException.
    ServletUtilities.sendTempFile(new File(request.getParameter("filename")).getName(), response);
  }
}
