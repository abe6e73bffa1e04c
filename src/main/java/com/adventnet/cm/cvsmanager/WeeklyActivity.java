package com.adventnet.cm.cvsmanager;

import java.sql.Date;
import java.time.LocalDate;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.data.category.DefaultCategoryDataset;

// Check-ins in all repositories on each of the last seven days, today included.
public class WeeklyActivity {

  public String createGraph(String fileName) throws Exception {
    LocalDate today = LocalDate.now();
    DefaultCategoryDataset data = new DefaultCategoryDataset();
    // Zero bars run from six days ago to today, oldest first, so empty days still show and keep
    // their order.
    for (int day = 6; day >= 0; day--) {
      data.addValue(0, "Check-ins", today.minusDays(day).toString());
    }
    // The upper bound is tomorrow's midnight. CHECKIN_DAY arrives as a java.sql.Date, whose
    // toString is yyyy-MM-dd, so it matches the keys above.
    GraphSupport.query(data, "SELECT CAST(CHECKIN_DATE AS DATE) CHECKIN_DAY, COUNT(*) \"Check-ins\""
        + " FROM CHECKIN WHERE CHECKIN_DATE >= ? AND CHECKIN_DATE < ? GROUP BY CHECKIN_DAY",
        Date.valueOf(today.minusDays(6)), Date.valueOf(today.plusDays(1)));
    JFreeChart chart = GraphSupport.barChart("Weekly Activity", data);
    // Seven yyyy-MM-dd labels fit across the narrow graph only when turned.
    chart.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
    return GraphSupport.saveChart(chart, fileName, 310, 220, "weeklyactivity");
  }
}
