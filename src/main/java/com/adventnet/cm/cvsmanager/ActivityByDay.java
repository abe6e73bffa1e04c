/*
 * Seeds a Sunday-to-Saturday bar series with zeros, then overwrites the days that have check-ins
 * with their counts.
 */
package com.adventnet.cm.cvsmanager;

import java.sql.Date;

import org.jfree.data.category.DefaultCategoryDataset;

// Check-ins in a repository since a day given as yyyy-MM-dd, by day of the week.
public class ActivityByDay {

  public String createGraph(String repName, String checkInDate, String fileName) throws Exception {
    DefaultCategoryDataset data = new DefaultCategoryDataset();
    // Seeding fixes the bar order and keeps empty weekdays at 0. The query's English 'EEE' names
    // must match these keys exactly, or they are added as extra bars.
    for (String day : new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}) {
      data.addValue(0, "Check-ins", day);
    }
    GraphSupport.query(data, "SELECT FORMATDATETIME(CHECKIN_DATE, 'EEE', 'en') WEEKDAY,"
        + " COUNT(*) \"Check-ins\" FROM CHECKIN WHERE REPOSITORY = ? AND CHECKIN_DATE >= ?"
        + " GROUP BY WEEKDAY", repName, Date.valueOf(checkInDate));
    return GraphSupport.saveChart(GraphSupport.barChart("Activity by Day", data), fileName,
        360, 200, "activitymap");
  }
}
