/*
 * Log4j appender plugin that forwards each log event to a remote logger built from the plugin's
 * configuration attributes. The factory checks the required attributes and builds the appender,
 * and the constructor connects the logger once. append maps the Log4j level to a Severity, adds
 * any stack trace to the text and sends it, and stop closes the logger. If the connection fails,
 * logger stays null, so the appender still exists but drops every event.
 */
package com.mirora.sdk.appenders;

import com.mirora.sdk.api.MiroraLogger;
import com.mirora.sdk.api.MiroraSDK;
import com.mirora.sdk.api.Severity;
import com.mirora.sdk.businessLogic.ConfigurationManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.message.Message;

@Plugin(name="Mirora", category="Core", elementType="appender", printObject=true)
public class MiroraLog4jAppender extends AbstractAppender {

    private MiroraLogger logger;
    
    protected MiroraLog4jAppender(String name, Filter filter, Layout<? extends Serializable> layout, String companyId, String privateKey, String applicationName, String subSystemName, boolean debugMode) {
        super(name, filter, layout);
        try {
            // companyId must parse as a decimal integer; a null or non-numeric value throws here,
            // the failure is reported through error(), and logger stays null.
            this.logger = MiroraSDK.createAndConnectNewLogger(applicationName, subSystemName, Integer.parseInt(companyId), privateKey);
            // Production mode is switched off only after a successful connection, because an
            // exception above skips this line.
            if (debugMode) ConfigurationManager.getValues().setIsProductionMode(false);
        } catch(Exception e) {
            error("Failed to connect to Mirora with error: " + e.toString());
        }
    }
    
    @PluginFactory
    public static MiroraLog4jAppender createAppender(@PluginAttribute("name") String name,
        @PluginAttribute("companyId") String companyId,
        @PluginAttribute("privateKey") String privateKey,
        @PluginAttribute("applicationName") String applicationName,
        @PluginAttribute("subSystemName") String subSystemName,
        @PluginElement("Filters") Filter filter, 
        @PluginElement("Layout") Layout layout,
        @PluginAttribute("debugMode") boolean debugMode)
    {
        MiroraLog4jAppender miroraAppender = null;
        try {
            // A missing name or privateKey makes the factory return null, so Log4j builds no
            // appender for this configuration.
            if (name == null) return null;
            if (privateKey == null) return null;
            // Without a Layout element a default pattern layout is passed to AbstractAppender;
            // append does not use the layout.
            if (layout == null) layout = PatternLayout.createDefaultLayout();
            miroraAppender = new MiroraLog4jAppender(name, filter, layout, companyId, privateKey, applicationName, subSystemName, debugMode);
        } catch(Exception e) {}
        return miroraAppender;
    }
    
    /**
     * Levels absent from this map, such as OFF, ALL or custom levels, fall back to Debug in
     * append; WARN, for example, becomes Warning.
     */
    private static final HashMap<Level,Severity> level2Severity = new HashMap<Level,Severity>();
    
    static {
        level2Severity.put(Level.FATAL, Severity.Critical);
        level2Severity.put(Level.ERROR, Severity.Error);
        level2Severity.put(Level.WARN, Severity.Warning);
        level2Severity.put(Level.INFO, Severity.Info);
        level2Severity.put(Level.DEBUG, Severity.Debug);
        level2Severity.put(Level.TRACE, Severity.Verbose);
        
    }
    @Override
    public void append(LogEvent logEvent) {
       
        try {
            Message msg = logEvent.getMessage();
            Level level = logEvent.getLevel();
            Severity severity = level2Severity.get(level);
            if (severity == null) {
                severity = Severity.Debug;
            }
            String category = logEvent.getLoggerName();
            String threadName = logEvent.getThreadName();
            String logText = msg.getFormattedMessage();
            if (logger != null) {
                Throwable throwable = logEvent.getThrown();
                if (throwable != null) {
                    // The stack trace is rendered into memory and added after a newline, so a
                    // message "failed" with an exception becomes "failed", a line break, then the
                    // full trace.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    PrintStream ps = new PrintStream(baos);
                    throwable.printStackTrace(ps);
                    logText += "\n" + baos.toString();
                }
                // Events without a logger name use the five-argument overload; otherwise the name
                // is passed as the category.
                if (category == null) {
                    logger.log(severity, logText, "", "", threadName);
                } else {
                    logger.log(severity, logText, "", "", threadName, category);
                }
            }
        }  catch (Exception e) {
            // Failures go to the appender's error handler instead of being thrown back into the
            // logging call.
            error("Failed to append log to Mirora with error: " + e.toString());
        }
    }

    /** Log4j stops its appenders when it shuts down: what is still buffered is delivered. */
    @Override
    public boolean stop(long timeout, TimeUnit timeUnit) {
        // The null check is needed because a failed connection leaves logger null.
        if (logger != null) logger.close();
        return super.stop(timeout, timeUnit);
    }
}
