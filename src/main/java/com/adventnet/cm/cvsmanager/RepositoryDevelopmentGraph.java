/*
 * Counts one author's check-ins per repository from the start of a yyyy-MM-dd day and saves them
 * as a bar chart titled with the author.
 */
package com.adventnet.cm.cvsmanager;

import java.sql.Date;

import org.jfree.data.category.DefaultCategoryDataset;

// One author's check-ins in each repository since a day given as yyyy-MM-dd.
public class RepositoryDevelopmentGraph {

  public String createGraph(String usrName, String selectDate, String fileName) throws Exception {
    // Repositories appear in name order; a malformed date throws before any query runs.
    DefaultCategoryDataset data = GraphSupport.query(new DefaultCategoryDataset(),
        "SELECT REPOSITORY, COUNT(*) \"Check-ins\" FROM CHECKIN WHERE AUTHOR = ?"
        + " AND CHECKIN_DATE >= ? GROUP BY REPOSITORY ORDER BY REPOSITORY",
        usrName, Date.valueOf(selectDate));
    return GraphSupport.saveChart(GraphSupport.barChart("Work of " + usrName, data), fileName,
        470, 210, "repdevelopment");
  }
}
