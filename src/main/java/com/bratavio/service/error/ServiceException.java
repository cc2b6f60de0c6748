/*
 * Exception carrying a module name, a summary, a detail text and a numeric error code for service
 * failures. The cause passed in is kept only as its printed stack trace, captured once at
 * construction. toString joins all of these into one multi-line report.
 */
package com.bratavio.service.error;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ServiceException extends Exception {
    private String module;

    private String summary;

    private int errorCode;

    private String detail;

    private String stackTrace;

    public ServiceException(String module, String summary,
            String detail, int errorCode, Exception e) {
        this.module = module;
        this.summary = summary;
        this.detail = detail;
        this.errorCode = errorCode;
        
        // A null cause leaves the trace as an empty string, so toString ends after the detail
        // line.
        if(e != null) {
            stackTrace = stackTraceToString(e);
        } else {
            stackTrace = "";
        }
    }

    public String getModule() {
        return module;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetail() {
        return detail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Convert a Throwable stack trace to String
     */
    public static String stackTraceToString(Throwable e) {
        String string;
        try {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            // StringWriter.close has no effect; the catch exists only because Writer.close
            // declares IOException.
            e.printStackTrace(printWriter);
            string = writer.toString();

            printWriter.close();
            writer.close();
        } catch (IOException ex) {
            string = "";
        }
        return string;
    }
    
    @Override
    public String toString() {
        // Example: module "net", summary "timeout" and detail "x" give "net: timeout\nx\n"
        // followed by the captured trace.
        return getModule() + ": " + getSummary() + "\n" 
        + getDetail() + "\n" + stackTrace;
    }
}
