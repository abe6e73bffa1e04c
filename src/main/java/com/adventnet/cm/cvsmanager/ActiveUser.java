/*
 * Counts each author's check-ins in one repository over the last timeLimit days and saves them as
 * a bar chart.
 */
package com.adventnet.cm.cvsmanager;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.jfree.data.category.DefaultCategoryDataset;

// Each author's check-ins in a repository in the last timeLimit days, the most active first.
public class ActiveUser {

  public String createGraph(String repName, String timeLimit, String fileName) throws Exception {
    // The window starts at the current time of day, so "1" reaches back exactly 24 hours; a
    // non-numeric timeLimit throws.
    Timestamp since = Timestamp.valueOf(LocalDateTime.now().minusDays(Integer.parseInt(timeLimit)));
    // Authors with equal counts are ordered by name.
    DefaultCategoryDataset data = GraphSupport.query(new DefaultCategoryDataset(),
        "SELECT AUTHOR, COUNT(*) \"Check-ins\" FROM CHECKIN WHERE REPOSITORY = ?"
        + " AND CHECKIN_DATE >= ? GROUP BY AUTHOR ORDER BY COUNT(*) DESC, AUTHOR", repName, since);
    return GraphSupport.saveChart(GraphSupport.barChart("Active Users", data), fileName,
        380, 200, "activeuser");
  }
}
