// Stand-in for the JspException of an old Jasper that no registry serves: the page's _jspx_init()
// declares it. It adds nothing to javax.servlet.jsp.JspException.
package org.apache.jasper.runtime;

public class JspException extends javax.servlet.jsp.JspException {
}
