package com.zenvoto.ecommon.net;

import com.zenvoto.ecommon.collections.MapUtil;
import com.zenvoto.ecommon.util.Assertions;

import java.beans.PropertyDescriptor;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The UrlBuilder class helps to construct query string parameters. All parameter values used
 * by the UrlBuilder will be encoded with a specific string encoding ({@link UrlBuilder#DEFAULT_ENCODING} by default.
 */
public class UrlBuilder {
    
    /**
     * Also used by the no-argument constructor.
     */
    public static final String DEFAULT_ENCODING = "UTF-8";
    
    private static final Log log = LogFactory.getLog(UrlBuilder.class);
    
    /**
     * Base URL part 
     */
    private String baseUrl = null;
    
    /**
     * Query string key-value pairs
     */
    private Map<String, String> parameters = new HashMap<String, String>();
    
    /**
     * The string encoding used for encoding parameter values 
     */
    private String encoding = DEFAULT_ENCODING;

    /**
     * Default constructor
     */
    public UrlBuilder() {
        super();
    }
    
    /**
     * Constructor with string encoding argument
     * @param encoding encoding to use (such as UTF-8,...)
     * @throws UnsupportedEncodingException
     */
    public UrlBuilder(String encoding) throws UnsupportedEncodingException {
        super();
        // The charset is checked here so that URLEncoder.encode in addParam cannot fail on the
        // name later.
        if (!Charset.isSupported(encoding)) {
            String msg = "cannot create an UrlBuilder from unsupported encoding " + encoding;
            log.error(msg);
            throw new UnsupportedEncodingException(msg);
        }
        this.encoding = encoding;
    }

    /**
     * Sets the base URL. The syntax of the URL can be checked if
     * needed.
     * @param url base url and query string parameters string 
     * @param checkSyntax flag indicating if syntax should be checked
     * @return self 
     * @throws MalformedURLException return with URL syntax error
     */
    public UrlBuilder setUrl(String url, boolean checkSyntax) throws MalformedURLException {
        if (checkSyntax) {
            // Only validates. The parsed URL is discarded, and a bad URL ends the call before any
            // state changes.
            new URL(url);
        }
        // More than one '?' gives three or more parts and is rejected. A text made only of '?'
        // splits to no parts at all.
        String[] urlParts = url.split("\\?");
        if (urlParts.length < 1 || urlParts.length > 2) {
            throw new MalformedURLException("invalid url syntax: " + url);
        }
        baseUrl = urlParts[0];
        if (urlParts.length > 1) {
            // '&', ',' and '=' all count as separators, so names and values must alternate in the
            // resulting array. The values are already encoded in the URL, so they are kept as given.
            String[] queryParts = urlParts[1].split("[\\&,=]");
            parameters.putAll(MapUtil.getMap(queryParts));
        }
        return this;
    }
    
    /**
     * Shortcut for {@link UrlBuilder#setUrl(String, boolean)} with syntax check
     */
    public UrlBuilder setUrl(String url) throws MalformedURLException {
        return setUrl(url, true);
    }

    /**
     * Adds one query string key-value pair. The values are encoded with the encoding defined in {@link UrlBuilder#encoding} member.
     * @param name key
     * @param value value to be encoded
     * @return self
     */
    public UrlBuilder addParam(String name, String value) {
        // Null or empty names and values are ignored silently. Use removeParam to drop a
        // parameter.
        if ( name == null || value == null || name.length() <= 0 || value.length() <= 0 ) {
            return this;
        }
        
        try {
            // Only the value is encoded, and names are stored as given. A repeated name replaces
            // the earlier value.
            parameters.put(name, URLEncoder.encode(value, encoding));
        } catch (UnsupportedEncodingException e) {
            // this exception should not happen in definition time: constructor checks encoding, default encoding is supported, ...
            Assertions.fail();
        }
        
        return this;
    }
    
    /**
     * Adds a list of query string key-value pairs
     * @param params key-value pairs
     * @return self
     */
    public UrlBuilder addParams(Map<String, String> params) {
        if ( params == null ) {
            return this;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            this.addParam(entry.getKey(), entry.getValue());
        }
        return this;
    }
    
    /**
     * Adds all bean properties as key-value pairs to the current URL. The key will be the
     * bean member name and the encoded value will be the bean property value converted to string. 
     * This method ignores any property that is set to hidden.
     * @param bean
     * @return self
     */
    public UrlBuilder addBeanParams(Object bean) {
        // PropertyUtils leaves out the read-only "class" property of ordinary beans.
        for (PropertyDescriptor prop : PropertyUtils.getPropertyDescriptors(bean)) {
            if (prop.isHidden()) {
                continue;
            }
            try {
                String name = prop.getName();
                Object value = PropertyUtils.getSimpleProperty(bean, name);
                // A null property value throws here. It is caught below, logged, and the property
                // is skipped.
                this.addParam(name, value.toString());
            } catch (Exception e) {
                log.warn("cannot get bean property", e);
            }
        }
        return this;
    }
    
    /**
     * Removes a query string parameter with a given name
     * @param name
     * @return self
     */
    public UrlBuilder removeParam(String name) {
        parameters.remove(name);
        return this;
    }
    
    /**
     * Gets the value of a query string parameter specified with a key name 
     * @param name key name
     * @return parameter value
     */
    public String getParam(String name) {
        return parameters.get(name);
    }
    
    /**
     * Returns the whole set of query string parameters
     * @return URL parameters
     */
    public Map<String, String> getParams() {
        // Returns the live map. Values put in through it bypass encoding.
        return parameters;
    }
    
    @Override
    public String toString() {
        // setUrl must have been called first. A null baseUrl makes this constructor throw
        // NullPointerException.
        StringBuilder url = new StringBuilder(baseUrl);
        boolean isFirst = true;
        if (!parameters.isEmpty()) {
            url.append('?');
            // HashMap order is used, so parameter order in the output is unspecified and need not
            // match insertion.
            for (String paramName : parameters.keySet()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    url.append('&');
                }
                url.append(paramName).append('=');
                url.append(parameters.get(paramName));
            }
        }
        return url.toString();
    }

}
