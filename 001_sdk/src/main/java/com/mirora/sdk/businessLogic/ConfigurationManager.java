/*
 * Loads SDK settings into one shared ConfigurationValues instance. loadValues first writes
 * hard-coded defaults through setDefaultProperties. If the config file exists, it parses it as XML
 * and overrides each setting whose element under the root holds a parseable value. When the file
 * is absent, saveNewConfigFile writes the current defaults out as a new file instead. The file
 * location comes from getFileFullPath, which caches what getConfigFileFullPath resolves, and three
 * typed readers share getNode and return null for missing or bad values so the caller keeps the
 * default.
 */
package com.mirora.sdk.businessLogic;

import com.mirora.sdk.api.MiroraSDK;
import com.mirora.sdk.api.Severity;
import com.mirora.sdk.utilities.Log4Mirora;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds one process-wide set of configuration values, filled from an XML file named
 * MiroraSDK.config whose root element is MiroraSDK, with one child element per setting.
 */
public class ConfigurationManager {
    /**
     * Bare file name, used both as the child name inside a user-given folder and as the fallback
     * path relative to the working directory.
     */
    private final static String PROP_FILE_NAME = "MiroraSDK.config";
    private final static String CLASS_NAME = "ConfigurationManager";
    /**
     * Shared by every caller of getValues; loadValues and setDefaultProperties write into whatever
     * instance is held here at the time.
     */
    private static ConfigurationValues _values;
    /**
     * Filled lazily by getFileFullPath and reused by loadValues and saveNewConfigFile, so reading
     * and writing target the same path.
     */
    private static String _fileFullPath;

    /**
     * Creates the instance on first use, so callers never receive null even before loadValues has
     * run.
     */
    public static ConfigurationValues getValues() {
        if (_values == null) {
            _values = new ConfigurationValues();
        }

        return _values;
    }
    /**
     * Replaces the shared instance for all static callers; a later loadValues writes defaults and
     * file values into the replacement.
     */
    public void setValues(ConfigurationValues values) { _values = values; }

    /**
     * The path is resolved once and cached, so a folder set on MiroraSDK after the first call
     * is not picked up.
     */
    public static String getFileFullPath() {
        // getConfigFileFullPath returns a non-null path on every branch, so once it has run the
        // cached value is reused from then on.
        if (_fileFullPath == null || _fileFullPath == "")
            _fileFullPath = getConfigFileFullPath();

        return _fileFullPath;
    }

    public static void loadValues() {
        try {
            // Defaults go in first so any setting that is missing, empty or unparseable in the
            // file keeps its default, because each override below is applied only when the reader
            // returns non-null.
            setDefaultProperties();

            // Resolving the path here also fixes it for saveNewConfigFile, which calls
            // getFileFullPath again.
            File f = new File(getFileFullPath());
            // A directory with the config file's name is treated like a missing file, so a save is
            // attempted at that path and the defaults stay in memory.
            if (!f.exists() || f.isDirectory()) {
                saveNewConfigFile();
                return;
            }

            // Any exception from here on, such as an unsupported feature or a malformed file,
            // jumps to the catch below; settings already overridden keep their file values and the
            // rest keep their defaults.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The config file needs no external entities; keep them from being resolved
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The whole file is parsed once and every setting below is looked up in this same
            // tree.
            Document xDoc = builder.parse(f);
            XPath xPath = XPathFactory.newInstance().newXPath();

            // Example: an element holding 1500 sets the threshold to 1500, while an element
            // holding 1.5 makes the reader return null, so the default of 1000 stays.
            Integer bulkTimeInMilliThreshold = getIntValueFromConfigurationFile(xDoc, xPath, "BulkTimeInMilliThreshold");
            if (bulkTimeInMilliThreshold != null) {
                getValues().setBulkTimeInMilliThreshold(bulkTimeInMilliThreshold);
            }
            Integer bulkSizeInKiloBytesThreshold = getIntValueFromConfigurationFile(xDoc, xPath, "BulkSizeInKiloBytesThreshold");
            if (bulkSizeInKiloBytesThreshold != null) {
                getValues().setBulkSizeInKiloBytesThreshold(bulkSizeInKiloBytesThreshold);
            }

            Boolean activateMiroraSDK = getBoolValueFromConfigurationFile(xDoc, xPath, "ActivateMiroraSDK");
            if (activateMiroraSDK != null) {
                getValues().setActivateMiroraSDK(activateMiroraSDK);
            }
            Integer bufferMaxSizeInKiloBytes = getIntValueFromConfigurationFile(xDoc, xPath, "BufferMaxSizeInKiloBytes");
            if (bufferMaxSizeInKiloBytes != null) {
                getValues().setBufferMaxSizeInKiloBytes(bufferMaxSizeInKiloBytes);
            }
            Boolean isProductionMode = getBoolValueFromConfigurationFile(xDoc, xPath, "IsProductionMode");
            if (isProductionMode != null) {
                getValues().setIsProductionMode(isProductionMode);
            }
            Integer timesToRetryConnectionAndSending = getIntValueFromConfigurationFile(xDoc, xPath, "TimesToRetryConnectionAndSending");
            if (timesToRetryConnectionAndSending != null) {
                getValues().setTimesToRetryConnectionAndSending(timesToRetryConnectionAndSending);
            }
            Integer percentageOfBufferNormalCompleteness = getIntValueFromConfigurationFile(xDoc, xPath, "PercentageOfBufferNormalCompleteness");
            if (percentageOfBufferNormalCompleteness != null) {
                getValues().setPercentageOfBufferNormalCompleteness(percentageOfBufferNormalCompleteness);
            }
            Integer intervalInMilliForTimerOnDisconnection = getIntValueFromConfigurationFile(xDoc, xPath, "IntervalInMilliForTimerOnDisconnection");
            if (intervalInMilliForTimerOnDisconnection != null) {
                getValues().setIntervalInMilliForTimerOnDisconnection(intervalInMilliForTimerOnDisconnection);
            }
            // String settings are taken as written, with no trimming or format check, whenever the
            // element has any child text.
            String middlewareDNS = getStringValueFromConfigurationFile(xDoc, xPath, "MiddlewareDNS");
            if (middlewareDNS != null) {
                getValues().setMiddlewareDNS(middlewareDNS);
            }

            Integer intervalInMilliToSendInnerData = getIntValueFromConfigurationFile(xDoc, xPath, "IntervalInMilliToSendInnerData");
            if (intervalInMilliToSendInnerData != null) {
                getValues().setIntervalInMilliToSendInnerData(intervalInMilliToSendInnerData);
            }
            Integer intervalInMilliToReloadMiroraConfig = getIntValueFromConfigurationFile(xDoc, xPath, "IntervalInMilliToReloadMiroraConfig");
            if (intervalInMilliToReloadMiroraConfig != null) {
                getValues().setIntervalInMilliToReloadMiroraConfig(intervalInMilliToReloadMiroraConfig);
            }
            Integer intervalInMilliToFlushLocalLog = getIntValueFromConfigurationFile(xDoc, xPath, "IntervalInMilliToFlushLocalLog");
            if (intervalInMilliToFlushLocalLog != null) {
                getValues().setIntervalInMilliToFlushLocalLog(intervalInMilliToFlushLocalLog);
            }
            Integer intervalInMilliToSleepBetweenRetries = getIntValueFromConfigurationFile(xDoc, xPath, "IntervalInMilliToSleepBetweenRetries");
            if (intervalInMilliToSleepBetweenRetries != null) {
                getValues().setIntervalInMilliToSleepBetweenRetries(intervalInMilliToSleepBetweenRetries);
            }
            Integer intervalInMilliToStartTryingToReconnect = getIntValueFromConfigurationFile(xDoc, xPath, "IntervalInMilliToStartTryingToReconnect");
            if (intervalInMilliToStartTryingToReconnect != null) {
                getValues().setIntervalInMilliToStartTryingToReconnect(intervalInMilliToStartTryingToReconnect);
            }
            Integer timeoutInMilliForRequests = getIntValueFromConfigurationFile(xDoc, xPath, "TimeoutInMilliForRequests");
            if (timeoutInMilliForRequests != null) {
                getValues().setTimeoutInMilliForRequests(timeoutInMilliForRequests);
            }
            Integer innerLogFileMaxSizeInKiloBytes = getIntValueFromConfigurationFile(xDoc, xPath, "InnerLogFileMaxSizeInKiloBytes");
            if (innerLogFileMaxSizeInKiloBytes != null) {
                getValues().setInnerLogFileMaxSizeInKiloBytes(innerLogFileMaxSizeInKiloBytes);
            }

            Integer intervalInMilliToSynchronizeMiroraTime = getIntValueFromConfigurationFile(xDoc, xPath, "IntervalInMilliToSynchronizeMiroraTime");
            if (intervalInMilliToSynchronizeMiroraTime != null) {
                getValues().setIntervalInMilliToSynchronizeMiroraTime(intervalInMilliToSynchronizeMiroraTime);
            }

            // With the default empty name, the saved file holds an empty element; on reload it has
            // no child node, the reader returns null, and the empty default stays.
            String applicationName = getStringValueFromConfigurationFile(xDoc, xPath, "ApplicationName");
            if (applicationName != null) {
                getValues().setApplicationName(applicationName);
            }
            String subsystemName = getStringValueFromConfigurationFile(xDoc, xPath, "SubsystemName");
            if (subsystemName != null) {
                getValues().setSubsystemName(subsystemName);
            }
        } catch (Exception ex) {
            // Only the exception text is logged; the caller gets no signal and continues with
            // whatever values are in place.
            Log4Mirora.logToFile(Severity.Error, CLASS_NAME, "loadValues", ex.toString());
        }
    }

    /**
     * Resolution order: if MiroraSDK gives a folder, the path inside that folder is returned
     * whether or not the file exists there, so a missing file gets created in that folder.
     * Otherwise the bare file name is used, relative to the working directory, whether found or
     * not. Any exception also falls back to the bare name.
     */
    private static String getConfigFileFullPath() {
        // The resolved path is cached by getFileFullPath, so the log messages below appear only on
        // the first resolution.
        try {
            // A non-empty folder setting takes priority over a file in the working directory, even
            // when the folder holds no config file.
            if (MiroraSDK.getMiroraConfigFileFolderFullPath() != null && !MiroraSDK.getMiroraConfigFileFolderFullPath().isEmpty()) {
                File configFolder = new File(MiroraSDK.getMiroraConfigFileFolderFullPath());
                File configFile = new File(configFolder, PROP_FILE_NAME);

                String fileFullPath = configFile.getPath();
                if (configFile.exists()) {
                    Log4Mirora.logToFile(Severity.Info, CLASS_NAME, "getConfigFileFullPath", "Config file found in the full path the user defined: " + fileFullPath);
                    return fileFullPath;
                }

                Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "getConfigFileFullPath", "Config file WAS NOT found in the full path the user defined, thus a new config file will be created here: " + fileFullPath);
                return fileFullPath;
            } else if (new File(PROP_FILE_NAME).exists()) {
                Log4Mirora.logToFile(Severity.Info, CLASS_NAME, "getConfigFileFullPath", "Config file found using only the file name");
                return PROP_FILE_NAME;
            }

            // Reached when no folder is set and no file is found; the bare name is still returned
            // below, so saveNewConfigFile creates the file in the working directory.
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "getConfigFileFullPath", "Config file not found using only the file name");
        } catch (Exception ex) {
            Log4Mirora.logToFile(Severity.Error, CLASS_NAME, "getConfigFileFullPath", ex.toString());
        }

        // Shared fallback for the not-found branch and the exception branch.
        return PROP_FILE_NAME;
    }

    /**
     * Writes every setting through getValues, so it overwrites both values set by an earlier load
     * and values in an instance given to setValues.
     */
    protected static void setDefaultProperties() {
        getValues().setBulkTimeInMilliThreshold(1000);
        getValues().setBulkSizeInKiloBytesThreshold(500);
        getValues().setActivateMiroraSDK(true);
        getValues().setBufferMaxSizeInKiloBytes(4000);
        getValues().setIsProductionMode(true);
        getValues().setTimesToRetryConnectionAndSending(3);
        getValues().setPercentageOfBufferNormalCompleteness(50);
        getValues().setIntervalInMilliForTimerOnDisconnection(5000);
        getValues().setMiddlewareDNS("https://api.mirora.com/sdk/v1");
        getValues().setIntervalInMilliToSendInnerData(30000);
        getValues().setIntervalInMilliToReloadMiroraConfig(120000);
        getValues().setIntervalInMilliToFlushLocalLog(5000);
        getValues().setIntervalInMilliToSleepBetweenRetries(200);
        getValues().setIntervalInMilliToStartTryingToReconnect(2000);
        getValues().setTimeoutInMilliForRequests(5000);
        getValues().setInnerLogFileMaxSizeInKiloBytes(2000);
        // Empty names are the defaults; they are saved as empty elements and read back as missing,
        // as traced in loadValues.
        getValues().setApplicationName("");
        getValues().setSubsystemName("");
        getValues().setIntervalInMilliToSynchronizeMiroraTime(30000);
    }

    /**
     * Builds a fresh document from the current values rather than from the file, so it is meant to
     * run right after setDefaultProperties when no file exists.
     */
    private static void saveNewConfigFile() {
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            // The root name must match the MiroraSDK prefix that getNode puts on its paths, or
            // none of the saved settings would be found on the next load.
            Element rootElement = doc.createElement("MiroraSDK");
            doc.appendChild(rootElement);

            Element ele = doc.createElement("BulkTimeInMilliThreshold");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getBulkTimeInMilliThreshold())));
            rootElement.appendChild(ele);
            ele = doc.createElement("BulkSizeInKiloBytesThreshold");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getBulkSizeInKiloBytesThreshold())));
            rootElement.appendChild(ele);
            ele = doc.createElement("ActivateMiroraSDK");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getActivateMiroraSDK())));
            rootElement.appendChild(ele);
            ele = doc.createElement("BufferMaxSizeInKiloBytes");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getBufferMaxSizeInKiloBytes())));
            rootElement.appendChild(ele);
            ele = doc.createElement("IsProductionMode");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getIsProductionMode())));
            rootElement.appendChild(ele);
            ele = doc.createElement("TimesToRetryConnectionAndSending");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getTimesToRetryConnectionAndSending())));
            rootElement.appendChild(ele);
            ele = doc.createElement("PercentageOfBufferNormalCompleteness");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getPercentageOfBufferNormalCompleteness())));
            rootElement.appendChild(ele);
            ele = doc.createElement("IntervalInMilliForTimerOnDisconnection");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getIntervalInMilliForTimerOnDisconnection())));
            rootElement.appendChild(ele);
            ele = doc.createElement("MiddlewareDNS");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getMiddlewareDNS())));
            rootElement.appendChild(ele);
            // Element order differs from the read order in loadValues, which does no harm because
            // each setting is looked up by name.
            ele = doc.createElement("IntervalInMilliToSynchronizeMiroraTime");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getIntervalInMilliToSynchronizeMiroraTime())));
            rootElement.appendChild(ele);
            ele = doc.createElement("IntervalInMilliToSendInnerData");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getIntervalInMilliToSendInnerData())));
            rootElement.appendChild(ele);
            ele = doc.createElement("IntervalInMilliToReloadMiroraConfig");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getIntervalInMilliToReloadMiroraConfig())));
            rootElement.appendChild(ele);
            ele = doc.createElement("IntervalInMilliToFlushLocalLog");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getIntervalInMilliToFlushLocalLog())));
            rootElement.appendChild(ele);
            ele = doc.createElement("IntervalInMilliToSleepBetweenRetries");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getIntervalInMilliToSleepBetweenRetries())));
            rootElement.appendChild(ele);
            ele = doc.createElement("IntervalInMilliToStartTryingToReconnect");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getIntervalInMilliToStartTryingToReconnect())));
            rootElement.appendChild(ele);
            ele = doc.createElement("TimeoutInMilliForRequests");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getTimeoutInMilliForRequests())));
            rootElement.appendChild(ele);
            ele = doc.createElement("InnerLogFileMaxSizeInKiloBytes");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getInnerLogFileMaxSizeInKiloBytes())));
            rootElement.appendChild(ele);
            ele = doc.createElement("ApplicationName");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getApplicationName())));
            rootElement.appendChild(ele);
            ele = doc.createElement("SubsystemName");
            ele.appendChild(doc.createTextNode(String.valueOf(getValues().getSubsystemName())));
            rootElement.appendChild(ele);

            // A default transformer copies the tree to the file as is, with no settings for
            // indentation or encoding given here.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            // Uses the same cached path that loadValues checked, so the new file lands where the
            // next load will look.
            StreamResult result = new StreamResult(new File(getFileFullPath()));

            transformer.transform(source, result);
            // Logged as a warning after a successful write; a failed write goes to the catch
            // instead and the in-memory defaults still apply.
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "Save", "Saving the configuration file for the first time to the location: " + getFileFullPath());
        } catch (Exception ex) {
                Log4Mirora.logToFile(Severity.Error, CLASS_NAME, "Save", ex.toString());
        }

    }

    /**
     * The path is relative to the document node, so it matches only a direct child of the
     * MiroraSDK root. With duplicate elements the first in document order wins. Returns null
     * when the element is absent or the name does not form a valid XPath step.
     */
    private static Node getNode(Document xDoc, XPath xPath, String propertyName) {
        // Stays null if evaluation throws, so callers treat an invalid name the same as an absent
        // element.
        Node xmlNode = null;
        try {
            xmlNode = (Node) xPath.evaluate("MiroraSDK/" + propertyName, xDoc, XPathConstants.NODE);
        } catch (XPathExpressionException ex) {
            Log4Mirora.logToFile(Severity.Error, CLASS_NAME, "getNode", ex.toString());
        }

        return xmlNode;
    }
    /**
     * Shared pattern of the typed readers: null means no usable value, and loadValues then keeps
     * the default.
     */
    private static Integer getIntValueFromConfigurationFile(Document xDoc, XPath xPath, String propertyName) {
        Node xmlNode = getNode(xDoc, xPath, propertyName);
        // An element with no child node, such as an empty element, counts as missing and logs a
        // warning rather than an error.
        if (xmlNode == null || xmlNode.getFirstChild() == null) {
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME,
                    "getIntValueFromConfigurationFile",
                    "We could not find a value for the property " + propertyName + " in the configuration file");
            return null;
        }

        try {
            // Parses only the first child's text with no trimming, so surrounding whitespace or a
            // leading comment node makes parsing fail and the default stays.
            return Integer.parseInt(xmlNode.getFirstChild().getTextContent());
        }
        catch (NumberFormatException nfe) {
            // The message shows the whole element's text, which can differ from the first-child
            // text that failed to parse.
            Log4Mirora.logToFile(Severity.Error, CLASS_NAME,
                    "getIntValueFromConfigurationFile",
                    "The value for the property " + propertyName + " in the configuration file could not be parsed: " + xmlNode.getTextContent());
            return null;
        }
    }
    /**
     * Three-way result: true, false, or null when the text is missing or not a boolean word.
     */
    private static Boolean getBoolValueFromConfigurationFile(Document xDoc, XPath xPath, String propertyName) {
        Node xmlNode = getNode(xDoc, xPath, propertyName);
        if (xmlNode == null || xmlNode.getFirstChild() == null) {
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME,
                    "getBoolValueFromConfigurationFile",
                    "We could not find a value for the property " + propertyName + " in the configuration file");
            return null;
        }

        // Compared after lower-casing, so "True" and "TRUE" both give true; "yes" or " true" with
        // a space falls through to the error branch.
        if (xmlNode.getFirstChild().getTextContent().toLowerCase().equals("true")) {
            return true;
        } else if (xmlNode.getFirstChild().getTextContent().toLowerCase().equals("false")) {
            return false;
        } else {
            Log4Mirora.logToFile(Severity.Error, CLASS_NAME,
                    "getBoolValueFromConfigurationFile",
                    "The value for the property " + propertyName + " in the configuration file could not be parsed: " + xmlNode.getTextContent());
            // Null here leaves the flag at its default in loadValues, so a value such as "yes" for
            // ActivateMiroraSDK leaves it at true.
            return null;
        }
    }
    /**
     * Unlike the other readers, it has no parse step, so any present text counts as valid.
     */
    private static String getStringValueFromConfigurationFile(Document xDoc, XPath xPath, String propertyName) {
        Node xmlNode = getNode(xDoc, xPath, propertyName);
        if (xmlNode == null || xmlNode.getFirstChild() == null) {
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME,
                    "getStringValueFromConfigurationFile",
                    "We could not find a value for the property " + propertyName + " in the configuration file");
            return null;
        }

        // Returns only the first child's text; whitespace inside the element is kept and becomes
        // the setting's value.
        return xmlNode.getFirstChild().getTextContent();
    }
}
