/*
 * Draws a branch's cumulative check-in count as a line with a marked point per day, at a fixed
 * height of 365 pixels and a width the caller gives.
 */
package com.adventnet.cm.cvsmanager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

// The running total of check-ins on a branch of a repository, a point for each day that had some.
public class BranchGrowthGraph {

  public String createGraph(String repName, String branchName, int graphWidth, String fileName)
      throws Exception {
    // The window SUM over each day's COUNT gives the running total: days with 1 and then 1
    // check-in give 1 and 2. Days without check-ins get no point.
    DefaultCategoryDataset data = GraphSupport.query(new DefaultCategoryDataset(),
        "SELECT CAST(CHECKIN_DATE AS DATE) CHECKIN_DAY, SUM(COUNT(*))"
        + " OVER (ORDER BY CAST(CHECKIN_DATE AS DATE)) \"Check-ins\" FROM CHECKIN"
        + " WHERE REPOSITORY = ? AND BRANCH = ?"
        + " GROUP BY CHECKIN_DAY ORDER BY CHECKIN_DAY", repName, branchName);
    JFreeChart chart = ChartFactory.createLineChart("Growth of " + branchName, null, null, data,
        PlotOrientation.VERTICAL, false, true, false);
    ((LineAndShapeRenderer) chart.getCategoryPlot().getRenderer()).setBaseShapesVisible(true);
    return GraphSupport.saveChart(chart, fileName, graphWidth, 365, "branchgrowth");
  }
}
