/*
 * Fetches limit page content from a URL and keeps it in a process-wide map keyed by the URL
 * string. Blank URLs and failed fetches fall back to the caller's default content.
 */
package com.alipay.guardian.client.action.limit;

import com.alipay.guardian.client.util.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * <p>
 * 返回dealing请求的页面url内容.
 * 
 */
public class PageContentResolver {

	/**
	 * Entries are never evicted, and the wrapper guards only single get and put calls, so two
	 * callers may both fetch the same URL before one stores it.
	 */
	private static final Map<String, String> pageContentCache = Collections.synchronizedMap(new LinkedHashMap<String, String>(
			10) {
		private static final long serialVersionUID = 1L;

		// 不删除旧的缓存项
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			return false;
		}
	});


	public static String getPageContent(String url, String defaultContent) {

        if (!StringUtils.hasText(url)) {
			return defaultContent;
		}

		String content = pageContentCache.get(url);

		if (content == null) {
			try {
				content = getPageContentNotFromCache(url);
				pageContentCache.put(url, content);
			} catch (Exception e) {
                // Failures are not cached, so the next call for this URL tries the fetch again.
                LogUtil.DEFAULT.warn("getcontent from " + url + " error ", e);
				return defaultContent;
			}
		}

		return content;
	}

	private static String getPageContentNotFromCache(String url)
			throws IOException {
		URL resourceUrl = new URL(url);
		URLConnection urlConnection = resourceUrl.openConnection();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				urlConnection.getInputStream()));
		try {

			StringBuilder result = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so the lines are joined with no separator;
				// bytes are decoded with the platform default charset.
				result.append(line);
			}

			return result.toString();
		} finally {
			reader.close();
		}
	}
}
