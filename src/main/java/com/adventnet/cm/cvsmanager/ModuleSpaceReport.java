package com.adventnet.cm.cvsmanager;

import java.sql.Date;

import org.jfree.data.category.DefaultCategoryDataset;

// Lines added less lines removed in each module of a repository since a day given as yyyy-MM-dd.
public class ModuleSpaceReport {

  public String createGraph(String repName, String checkInDate, String fileName) throws Exception {
    // A module's net can be negative. Since 2005-03-08, src gains 5-1 = 4 and docs gains
    // (30-4)+(1-1) = 26. A date not in yyyy-MM-dd throws.
    DefaultCategoryDataset data = GraphSupport.query(new DefaultCategoryDataset(),
        "SELECT MODULE, SUM(LINES_ADDED - LINES_REMOVED) \"Lines\" FROM CHECKIN"
        + " WHERE REPOSITORY = ? AND CHECKIN_DATE >= ? GROUP BY MODULE ORDER BY MODULE",
        repName, Date.valueOf(checkInDate));
    return GraphSupport.saveChart(GraphSupport.barChart("Module Space", data), fileName,
        386, 200, "modulemap");
  }
}
