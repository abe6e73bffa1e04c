package com.adventnet.cm.cvsmanager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

// What the graph beans share: the check-in store named by jdbc.url in cvsmanager.properties, and
// the PNG files in java.io.tmpdir that DisplayChart serves.
class GraphSupport {

  /**
   * This reads the properties and opens a new connection on every call, and the caller must close
   * it. Without the resource, load gets null and throws.
   */
  static Connection getConnection() throws IOException, SQLException {
    Properties settings = new Properties();
    try (InputStream in = GraphSupport.class.getResourceAsStream("/cvsmanager.properties")) {
      settings.load(in);
    }
    return DriverManager.getConnection(settings.getProperty("jdbc.url"));
  }

  // Runs sql with values as its ? parameters and adds each row to data: the first column is the
  // category, and each further column is a value of the series named by its label.
  static DefaultCategoryDataset query(DefaultCategoryDataset data, String sql, Object... values)
      throws IOException, SQLException {
    try (Connection connection = getConnection();
         PreparedStatement statement = connection.prepareStatement(sql)) {
      for (int index = 0; index < values.length; index++) {
        // JDBC parameters count from 1.
        statement.setObject(index + 1, values[index]);
      }
      ResultSet rows = statement.executeQuery();
      ResultSetMetaData columns = rows.getMetaData();
      while (rows.next()) {
        // Column 1 is the category, so a row with only one column adds nothing.
        for (int column = 2; column <= columns.getColumnCount(); column++) {
          // Every further column must be numeric, or the cast throws. A NULL first column throws
          // NullPointerException. A category that is already present gets its value replaced,
          // which is how the zero bars in ActivityByDay and WeeklyActivity are overwritten.
          data.addValue((Number) rows.getObject(column), columns.getColumnLabel(column),
              rows.getObject(1).toString());
        }
      }
    }
    return data;
  }

  // A vertical bar chart with a tooltip on every bar; the legend shows only when there are several
  // series.
  static JFreeChart barChart(String title, CategoryDataset data) {
    // The legend flag is evaluated once, when the chart is built.
    return ChartFactory.createBarChart(title, null, null, data, PlotOrientation.VERTICAL,
        data.getRowCount() > 1, true, false);
  }

  // Saves the chart as the PNG fileName in java.io.tmpdir and returns its HTML image map.
  static String saveChart(JFreeChart chart, String fileName, int width, int height, String mapName)
      throws IOException {
    ChartRenderingInfo info = new ChartRenderingInfo();
    // An existing file of that name is overwritten. Rendering fills info with the bar areas, so
    // the map can only be built after the save.
    ChartUtilities.saveChartAsPNG(new File(System.getProperty("java.io.tmpdir"), fileName), chart,
        width, height, info);
    return ChartUtilities.getImageMap(mapName, info);
  }
}
