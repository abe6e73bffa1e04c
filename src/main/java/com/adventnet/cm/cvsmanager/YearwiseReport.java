package com.adventnet.cm.cvsmanager;

import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.imagemap.ImageMapUtilities;
import org.jfree.data.category.DefaultCategoryDataset;

// Commits or code changes in a repository, drilled down from years to the months of a year, the
// weeks of a month (week n holds days 7n-6 to 7n) and the days of a week. Each bar above the day
// level links one level down.
public class YearwiseReport {

  /**
   * LEVELS[i] names the level that PERIODS[i] groups by. Both arrays must keep the same order.
   */
  private static final String[] LEVELS = {"year", "month", "week", "day"};
  /**
   * Day 7 gives (7+6)/7 = 1 and day 8 gives 2, so week 5 holds days 29 to 31.
   */
  private static final String[] PERIODS = {"YEAR(CHECKIN_DATE)", "MONTH(CHECKIN_DATE)",
      "(DAY_OF_MONTH(CHECKIN_DATE) + 6) / 7", "DAY_OF_MONTH(CHECKIN_DATE)"};

  public String createGraph(String repName, int graphWidth, int month, int year, String graph,
      int week, String fileName, int graphId) throws Exception {
    int[] selected = {year, month, week};
    String link = "graphgeneration.jsp?repname=" + repName + "&graph=" + graph;
    String filter = "";
    List<Object> values = new ArrayList<Object>();
    values.add(repName);
    int level = 0;
    // Filtering stops at the first zero, so a month is ignored without a year and a week is
    // ignored without a month. The level ends at 0 to 3.
    while (level < selected.length && selected[level] != 0) {
      filter += " AND " + PERIODS[level] + " = ?";
      values.add(selected[level]);
      // The link carries every filter chosen so far. repName and graph are put in as given.
      link += "&" + LEVELS[level] + "=" + selected[level];
      level++;
    }
    boolean commits = graph.equals("commitsgraph");
    // Any graph other than "commitsgraph" sums lines. graphId 0 splits them into added and
    // removed, and any other value adds them together.
    String sums = commits ? "COUNT(*) \"Commits\""
        : graphId == 0 ? "SUM(LINES_ADDED) \"Lines added\", SUM(LINES_REMOVED) \"Lines removed\""
        : "SUM(LINES_ADDED + LINES_REMOVED) \"Lines changed\"";
    DefaultCategoryDataset data = GraphSupport.query(new DefaultCategoryDataset(),
        "SELECT " + PERIODS[level] + " PERIOD, " + sums + " FROM CHECKIN WHERE REPOSITORY = ?"
        + filter + " GROUP BY PERIOD ORDER BY PERIOD", values.toArray());
    JFreeChart chart = GraphSupport.barChart(
        (commits ? "Commits" : "Code changes") + " by " + LEVELS[level], data);
    // At the day level no URL generator is set, so the day bars get no link.
    if (level < selected.length) {
      final String next = link + "&" + LEVELS[level] + "=";
      chart.getCategoryPlot().getRenderer().setBaseItemURLGenerator((dataset, series, category) ->
          ImageMapUtilities.htmlEscape(next + dataset.getColumnKey(category)));
    }
    // graph also names the image map.
    return GraphSupport.saveChart(chart, fileName, graphWidth, 200, graph);
  }
}
