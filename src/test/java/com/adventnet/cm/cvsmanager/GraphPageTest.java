/*
 * Seeds the check-in table with rows in three repositories and starts the web app on a free port.
 * It then requests graphgeneration.jsp for each graph type and checks tooltip values, bar order,
 * links and PNG size in the returned page. The helper left finds a bar's map area by its tooltip,
 * and assertImage fetches the chart through DisplayChart. All tests share the one server and the
 * rows inserted once in start.
 */
package com.adventnet.cm.cvsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.JspFactoryImpl;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Asks the page for each graph over HTTP, from src/main/webapp in Jetty, with check-ins in the
// in-memory store of src/test/resources/cvsmanager.properties.
public class GraphPageTest {

  /**
   * The drill-down link as it is escaped inside the page's HTML, hence &amp; rather than &.
   */
  private static final String LINK = "graphgeneration.jsp?repname=r/web&amp;graph=commitsgraph";
  private static Server server;
  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    // One instant for all recent rows, so both of today's rows fall on the same day and the other
    // lands exactly three days earlier.
    LocalDateTime now = LocalDateTime.now();
    // Values follow the table's column order: repository, module, branch, author, check-in time,
    // lines added, lines removed. The 2005 and 2006 rows stay out of every window measured from
    // today.
    Object[][] checkins = {
      {"r/web", "src", "HEAD", "alice", LocalDateTime.parse("2005-03-07T10:00"), 10, 2},
      {"r/web", "src", "HEAD", "alice", LocalDateTime.parse("2005-03-08T10:00"), 5, 1},
      {"r/web", "docs", "B1", "bob", LocalDateTime.parse("2005-03-15T10:00"), 30, 4},
      {"r/web", "docs", "B1", "bob", LocalDateTime.parse("2006-01-02T10:00"), 1, 1},
      {"r/lib", "core", "HEAD", "alice", LocalDateTime.parse("2005-03-09T10:00"), 3, 0},
      {"r/now", "src", "HEAD", "carol", now, 1, 0},
      {"r/now", "src", "HEAD", "carol", now, 1, 0},
      {"r/now", "src", "HEAD", "erin", now.minusDays(3), 1, 0}};
    try (Connection connection = GraphSupport.getConnection();
         PreparedStatement insert = connection.prepareStatement(
             "INSERT INTO CHECKIN VALUES (?, ?, ?, ?, ?, ?, ?)")) {
      for (Object[] checkin : checkins) {
        for (int index = 0; index < checkin.length; index++) {
          insert.setObject(index + 1, checkin[index]);
        }
        insert.execute();
      }
    }
    // Jetty's JSP servlet would set the default factory; it is left out here.
    JspFactory.setDefaultFactory(new JspFactoryImpl());
    // Port 0 lets the OS pick a free port; the real one is read back after start.
    server = new Server(0);
    WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
    webapp.setDefaultsDescriptor(null);
    server.setHandler(webapp);
    server.start();
    base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  private static String get(String query) throws IOException {
    URL page = new URL(base + "/jsp/graphgeneration.jsp?" + query);
    try (Scanner in = new Scanner(page.openStream(), "ISO-8859-1")) {
      // A start-of-input delimiter makes the whole body one token, and ISO-8859-1 decodes any
      // byte.
      return in.useDelimiter("\\A").next();
    }
  }

  // The left edge of the map area whose tooltip is title.
  private static int left(String page, String title) {
    // Matches the first area whose title begins with title and captures its first coordinate, the
    // bar's left x.
    Matcher area = Pattern.compile("coords=\"(\\d+),[^>]*title=\"" + Pattern.quote(title))
        .matcher(page);
    assertTrue(title + " in " + page, area.find());
    return Integer.parseInt(area.group(1));
  }

  // The page's image, asked for with a folder before its name, is a PNG of the given size.
  private static void assertImage(String page, int width, int height) throws IOException {
    Matcher name = Pattern.compile("DisplayChart\\?filename=([^\"]+)").matcher(page);
    assertTrue(page, name.find());
    // The ../ prefix checks that DisplayChart drops the folder and still serves the file.
    URLConnection chart = new URL(base + "/servlet/DisplayChart?filename=../" + name.group(1))
        .openConnection();
    assertEquals("image/png", chart.getContentType());
    BufferedImage image = ImageIO.read(chart.getInputStream());
    assertEquals(width, image.getWidth());
    assertEquals(height, image.getHeight());
  }

  @Test
  public void weeklyActivityCountsEachOfTheLastSevenDays() throws Exception {
    String page = get("graph=weeklyactivity");
    LocalDate today = LocalDate.now();
    // Today has the two r/now rows; six days ago has none and appears only because the series is
    // seeded with zeros.
    left(page, "(Check-ins, " + today + ") = 2");
    left(page, "(Check-ins, " + today.minusDays(3) + ") = 1");
    left(page, "(Check-ins, " + today.minusDays(6) + ") = 0");
    // Counts "<area" occurrences: one per seeded day, so no extra bars.
    assertEquals(7, page.split("<area").length - 1);
    assertImage(page, 310, 220);
  }

  @Test
  public void repositoryDevelopmentCountsTheAuthorFromTheDay() throws Exception {
    String page = get("graph=repositorydev&replist=alice&select_date=2005-03-08");
    left(page, "(Check-ins, r/web) = 1");
    left(page, "(Check-ins, r/lib) = 1");
    assertImage(page, 470, 210);
  }

  @Test
  public void activeUsersCountTheLastDaysMostFirst() throws Exception {
    String page = get("graph=activeuser&repname=r/now&user_timelimit=30");
    // Comparing left edges checks bar order: the author with two check-ins must be drawn before
    // the one with one.
    assertTrue(left(page, "(Check-ins, carol) = 2") < left(page, "(Check-ins, erin) = 1"));
    assertImage(page, 380, 200);
    // A one-day window excludes the row three days old.
    assertFalse(get("graph=activeuser&repname=r/now&user_timelimit=1").contains("erin"));
  }

  @Test
  public void activityByDayCountsEachWeekdayFromSunday() throws Exception {
    String page = get("graph=activitybyday&repname=r/web&checkindate=2005-03-08");
    // 2005-03-08 and 2005-03-15 are Tuesdays and 2006-01-02 a Monday; Sunday has none but is still
    // first.
    assertTrue(left(page, "(Check-ins, Sun) = 0") < left(page, "(Check-ins, Mon) = 1"));
    left(page, "(Check-ins, Tue) = 2");
    assertImage(page, 360, 200);
  }

  @Test
  public void moduleSpaceSubtractsRemovedLines() throws Exception {
    String page = get("graph=modulespacereport&repname=r/web&checkindate=2005-03-08");
    // src counts only 03-08 (5 - 1 = 4), since 03-07 is before the day; docs sums 30 - 4 and 1 - 1
    // to 26.
    left(page, "(Lines, src) = 4");
    left(page, "(Lines, docs) = 26");
    assertImage(page, 386, 200);
  }

  @Test
  public void commitsDrillDownFromYearsToDays() throws Exception {
    String page = get("graph=commitsgraph&repname=r/web");
    // 2005 holds three r/web commits, and its bar links to that year.
    assertTrue(page.contains("(Commits, 2005) = 3\" alt=\"\" href=\"" + LINK + "&amp;year=2005\""));
    assertImage(page, 1975, 200);
    page = get("graph=commitsgraph&repname=r/web&year=2005");
    assertTrue(page.contains("<a href=\"" + LINK + "\">Year</a><map"));
    assertTrue(page.contains("(Commits, 3) = 3\" alt=\"\" href=\"" + LINK
        + "&amp;year=2005&amp;month=3\""));
    // Week n holds days 7n-6 to 7n, so March 8 is in week 2 ((8 + 6) / 7 = 2), while the 7th and
    // 15th fall in weeks 1 and 3.
    page = get("graph=commitsgraph&repname=r/web&year=2005&month=3");
    assertTrue(page.contains("(Commits, 2) = 1\" alt=\"\" href=\"" + LINK
        + "&amp;year=2005&amp;month=3&amp;week=2\""));
    page = get("graph=commitsgraph&repname=r/web&year=2005&month=3&week=2");
    // Day bars carry no link, and the breadcrumb links back to each earlier level.
    assertTrue(page.contains("(Commits, 8) = 1\" alt=\"\" nohref"));
    assertTrue(page.contains(">Year</a> >> <a href=\"" + LINK + "&amp;year=2005\">Month</a> >> "
        + "<a href=\"" + LINK + "&amp;year=2005&amp;month=3\">Week</a><map"));
  }

  @Test
  public void codeChangesSumLinesAndSplitThemInAWeek() throws Exception {
    String page = get("graph=codechangesgraph&repname=r/web&year=2005");
    // All 2005 March line counts add up: 12 + 6 + 34 = 52.
    left(page, "(Lines changed, 3) = 52");
    page = get("graph=codechangesgraph&repname=r/web&year=2005&month=3&week=2");
    // At the week level, added and removed lines show as separate series for March 8.
    left(page, "(Lines added, 8) = 5");
    left(page, "(Lines removed, 8) = 1");
  }

  @Test
  public void branchGrowthAddsUpTheBranchsCheckIns() throws Exception {
    String page = get("graph=branchgrowth&repname=r/web&branchname=B1");
    // Running total on B1: 1 on the first day, 2 on the next. HEAD's days are left out.
    assertTrue(left(page, "(Check-ins, 2005-03-15) = 1") < left(page, "(Check-ins, 2006-01-02) = 2"));
    assertFalse(page.contains("2005-03-07"));
    assertImage(page, 1975, 365);
  }

  @Test
  public void pageIsCachedUntilFlushed() throws Exception {
    String query = "graph=modulespacereport&repname=r/lib&checkindate=2005-01-01";
    String first = get(query);
    // A repeat request returns the same page; after flush=true the page is rebuilt and differs.
    assertEquals(first, get(query));
    get(query + "&flush=true");
    assertNotEquals(first, get(query));
  }

  @Test
  public void yearThatIsNoNumberIsAnError() throws Exception {
    URL page = new URL(base + "/jsp/graphgeneration.jsp?graph=commitsgraph&repname=r/web&year=abc");
    // A non-numeric year makes the page fail with status 500 rather than draw a graph.
    assertEquals(500, ((HttpURLConnection) page.openConnection()).getResponseCode());
  }
}
