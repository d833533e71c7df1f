package com.zalroren.ua.adapter.connectors.app.web;

import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.exceptions.TemplateException;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.Method;
import com.zalroren.ua.adapter.framework.base.SimpleVariableTemplater;

import java.util.HashMap;
import java.util.Map;

public class WebMethod extends Method {
	/** Charset */
	private String charset;
	/** Protocol */
	private String protocol;
	/** URL */
	private String url;
	/** Http Method */
	private String httpMethod;
	/** Http parameters, key-value pair */	
    private Map httpParams;
	/** Http Headers, key-value pair */
    private Map httpHeaders;	
	/** HTTP_CREDENTIAL */
	private Credential credential;
	/** Proxy configuration */
	private ProxyConfiguration proxy;
	

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public Map getHttpHeaders() {
		return httpHeaders;
	}

	public void setHttpHeaders(Map httpHeaders) {
		this.httpHeaders = httpHeaders;
	}

	public Map getHttpParams() {
		return httpParams;
	}

	public void setHttpParams(Map httpParams) {
		this.httpParams = httpParams;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public ProxyConfiguration getProxy() {
		return proxy;
	}

	public void setProxy(ProxyConfiguration proxy) {
		this.proxy = proxy;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public Credential getCredential() {
		return credential;
	}

	public void setCredential(Credential credential) {
		this.credential = credential;
	}

	@Override
	public Method construct(BusinessObject bo) throws BOException {
		WebMethod copy;
		try {
			copy = (WebMethod)super.clone();
			copy.setCharset(SimpleVariableTemplater.translate(copy.getCharset(), bo));
			copy.setUrl(SimpleVariableTemplater.translate(copy.getUrl(), bo));
			copy.setHttpMethod(SimpleVariableTemplater.translate(copy.getHttpMethod(), bo));
			copy.setHttpHeaders(translateMap(copy.getHttpHeaders(), bo));
			copy.setHttpParams(translateMap(copy.getHttpParams(), bo));
			// the clone is shallow: these get translated copies, the definition's objects stay templates
			copy.setCredential(translateCredential(copy.getCredential(), bo));
			copy.setProxy(translateProxy(copy.getProxy(), bo));
			copy.setResult(translateResult((WebResult)copy.getResult(), bo));
		} catch (CloneNotSupportedException e) {
			throw new BOException("HTTPMethod clone not supported.", 129);
		} catch (TemplateException e) {
			throw new BOException(e.getMessage(), 129);
		}
		return copy;
	}
	
	/**
	 * Translate map keys and values
	 * 
	 * @param map
	 * @param bo
	 * @return the translated map, or null if map is null
	 * @throws TemplateException
	 */
	private static Map translateMap(Map map, BusinessObject bo) throws TemplateException {
		Map newmap = null;
		if(map != null) {
			newmap = new HashMap();
			Object[] keys = new Object[map.size()];
			map.keySet().toArray(keys);
		
			for (int i = 0; i < keys.length; i++) {
				String key = (String) keys[i];
				String value = (String) map.get(keys[i]);
				// translate key && value
				newmap.put(SimpleVariableTemplater.translate(key, bo), SimpleVariableTemplater.translate(value, bo));
			}
		}
		return newmap;
	}
	
	/**
	 * Translate Credential content
	 * 
	 * @param crd
	 * @param bo
	 * @return a translated copy, or null if crd is null
	 * @throws TemplateException
	 */
	private static Credential translateCredential(Credential crd, BusinessObject bo) throws TemplateException {
		Credential copy = null;
		if ( crd != null ) {
			copy = new Credential();
			copy.setType(SimpleVariableTemplater.translate( crd.getType(), bo));
			copy.setUser(SimpleVariableTemplater.translate( crd.getUser(), bo));
			copy.setPassword(SimpleVariableTemplater.translate( crd.getPassword(), bo));
		}
		return copy;
	}

	
	/**
	 * Translate Proxy Configuration Content
	 * 
	 * @param conf
	 * @param bo
	 * @return a translated copy, or null if conf is null
	 * @throws TemplateException
	 */
	private static ProxyConfiguration translateProxy(ProxyConfiguration conf, BusinessObject bo) throws TemplateException {
		ProxyConfiguration copy = null;
		if( conf != null ){
			copy = new ProxyConfiguration();
			copy.setHostname(SimpleVariableTemplater.translate(conf.getHostname(), bo));
			copy.setUser(SimpleVariableTemplater.translate(conf.getUser(), bo));
			copy.setPassword(SimpleVariableTemplater.translate(conf.getPassword(), bo));
			copy.setPortNum(SimpleVariableTemplater.translate(conf.getPortNum(), bo));
		}
		return copy;
	}
	
	/**
	 * Translate the xpath expressions of the result's scrapping items
	 * 
	 * @param result
	 * @param bo
	 * @return a copy with translated items, or null if result is null
	 * @throws TemplateException
	 */
	private static WebResult translateResult(WebResult result, BusinessObject bo) throws TemplateException {
		WebResult copy = null;
		if(result != null) {
			copy = new WebResult();
			copy.setType(result.getType());
			ScreenScrapingItem[] array = result.getItems();
			copy.setItems(new ScreenScrapingItem[array.length]);

			for (int i = 0; i < array.length; i++) {
				ScreenScrapingItem item = copy.getItems()[i] = new ScreenScrapingItem();
				item.setConvertor(array[i].getConvertor());
				item.setVariable(array[i].getVariable());
				String value = array[i].getXpathExpression();
				String translatedValue = SimpleVariableTemplater.translate(value, bo);
				item.setXpathExpression(translatedValue);
			}
		}
		return copy;
	}

}
