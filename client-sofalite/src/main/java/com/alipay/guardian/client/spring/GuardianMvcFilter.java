/*
 * Servlet filter that passes each request straight down the chain unless GuardianFilterWrapper has
 * an interceptor for the configured app name. When one exists, the request, response and chain are
 * wrapped in a WebFilterInvocation and handed to the wrapper. IOException, ServletException and
 * runtime exceptions propagate unchanged, GuardianBizException goes to the overridable
 * dispatchException hook, and any other Throwable is wrapped in a RuntimeException.
 */
package com.alipay.guardian.client.spring;

import com.alipay.guardian.client.api.GuardianBizException;
import com.alipay.guardian.client.sofalite.GuardianFilterWrapper;
import com.alipay.guardian.client.sofalite.WebFilterInvocation;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Register a filter for Spring Mvc
 */
public class GuardianMvcFilter implements Filter {

	private String appName;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		if (null == GuardianFilterWrapper.getCurrentMethodInterceptor(this.appName)) {
			chain.doFilter(request, response);
		} else {
			// These casts assume an HTTP container; a non-HTTP request fails here with
			// ClassCastException.
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			WebFilterInvocation invocation = new WebFilterInvocation(httpRequest, httpResponse,
					chain);
			try {
				GuardianFilterWrapper.invoke(invocation, this.appName);
			} catch (IOException e) {
				throw e;
			} catch (ServletException e) {
				throw e;
			} catch (GuardianBizException e) {
				// This clause comes before the RuntimeException one, so an unchecked
				// GuardianBizException reaches the hook rather than being rethrown directly.
				dispatchException(e, request, response);
			} catch (RuntimeException e) {
				throw e;
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * By default it rethrows, and a subclass can override it to answer the client instead.
	 */
	protected void dispatchException(GuardianBizException e, ServletRequest request,
			ServletResponse response) {
		throw e;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void destroy() {

	}
}
