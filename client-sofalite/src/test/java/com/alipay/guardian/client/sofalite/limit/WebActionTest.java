/*
 * Drives a guard loaded with one rule over two pages through web requests. It checks what each
 * limit action writes to the mock response: a JSON or JSONP error, an XML message or a page read
 * from a file, or a redirect. Every request here is expected to be limited, so each call returns
 * false to stop further handling.
 */
package com.alipay.guardian.client.sofalite.limit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class WebActionTest {

    static final String PAGES = Guard.web("/a.htm; /b.htm");

    /**
     * JUnit 5 makes a new test instance for each test method, so each test starts with an empty
     * response; tests that need a second response make their own.
     */
    final MockHttpServletResponse response = new MockHttpServletResponse();

    static Guard load(String action) {
        // Builds a fresh guard for each action text, with rule number 1 over PAGES; only the
        // action JSON differs between cases.
        return new Guard().load(Guard.rule(1, PAGES, Guard.OVER, action));
    }

    static MockHttpServletRequest request(String uri, String query) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
        request.setQueryString(query);
        // Each pair must hold an '=' with a value after it, or split()[1] throws; a value holding
        // a second '=' keeps only the text before it.
        for (String pair : query.split("&")) {
            request.addParameter(pair.split("=")[0], pair.split("=")[1]);
        }
        return request;
    }

    @Test
    public void jsonMessageWritesTheErrorAsJsonpForAPlainCallbackAndStopsTheChain()
                                                                                  throws Exception {
        Guard guard = load("{actionType:'LIMIT_JSONMESSAGE',responseHeader:{'X-Limited':'yes'}}");

        // With callback cb the error is wrapped as cb(...) and sent as GBK JavaScript, and the
        // configured responseHeader is copied onto the response.
        assertFalse(guard.request(request("/b.htm", "_callback=cb"), response));
        assertEquals("cb({success:false,error:\"MAX_VISIT_LIMIT\"})", response.getContentAsString());
        assertEquals("text/javascript;charset=GBK", response.getContentType());
        assertEquals("yes", response.getHeader("X-Limited"));

        MockHttpServletResponse unwrapped = new MockHttpServletResponse();
        // The callback alert(1) is not used, so the plain object is written.
        assertFalse(guard.request(request("/a.htm", "_callback=alert(1)"), unwrapped));
        assertEquals("{success:false,error:\"MAX_VISIT_LIMIT\"}", unwrapped.getContentAsString());

        // A configured responseContent replaces the default error body word for word.
        guard = load("{actionType:'LIMIT_JSONMESSAGE',responseContent:'{\"busy\":true}'}");
        MockHttpServletResponse configured = new MockHttpServletResponse();
        assertFalse(guard.request(request("/a.htm", "x=1"), configured));
        assertEquals("{\"busy\":true}", configured.getContentAsString());
    }

    @Test
    public void webMessageDeclaresTheRequestsEncodingAndTakesItsBodyFromTheLimitUrl()
                                                                                     throws Exception {
        MockHttpServletRequest request = request("/a.htm", "x=1");
        // The request's encoding, here UTF-8, sets both the content type and the XML declaration.
        request.setCharacterEncoding("UTF-8");
        assertFalse(load("{actionType:'LIMIT_WEBMESSAGE'}").request(request, response));
        assertEquals("text/xml;charset=UTF-8", response.getContentType());
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<alipay><is_success>F</is_success>"
                     + "<error>MAX_VISIT_LIMIT</error></alipay>", response.getContentAsString());

        File page = File.createTempFile("limit", ".xml");
        page.deleteOnExit();
        // The page declares GBK and has line breaks; the expected body drops both, keeping the
        // element and a declaration rebuilt from the request's UTF-8.
        Files.write(page.toPath(), "<?xml version=\"1.0\" encoding=\"GBK\"?>\n<busy/>\n"
            .getBytes(StandardCharsets.UTF_8));
        MockHttpServletResponse fromPage = new MockHttpServletResponse();
        assertFalse(load("{actionType:'LIMIT_WEBMESSAGE',limitUrl:'" + page.toURI() + "'}").request(
            request, fromPage));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><busy/>", fromPage
            .getContentAsString());
    }

    @Test
    public void jumpSpecpageRedirectsToTheLimitPageOrWhileRetriesAreLeftToTheWaitPage()
                                                                                       throws Exception {
        assertFalse(load("{actionType:'JUMP_SPECPAGE',limitUrl:'/busy.htm'}").request(
            request("/a.htm", "x=1"), response));
        // By default the request's query string is appended to limitUrl.
        assertEquals("/busy.htm?x=1", response.getRedirectedUrl());

        Guard retry = load("{actionType:'JUMP_SPECPAGE',jumpMode:'RETRY',maxRetryTimes:2,"
                           + "limitUrl:'/busy.htm',limitUrlWithParams:false,waitPageUrl:'/wait.htm'}");
        MockHttpServletResponse waiting = new MockHttpServletResponse();
        // One retry of two has been used, so the wait page is chosen with the count raised to 2.
        assertFalse(retry.request(request("/a.htm", "x=1&y=2&alreadyRetryTimes=1"), waiting));
        // the page to return to is one parameter of the wait page, with all of its own
        assertEquals("/wait.htm?alreadyRetryTimes=2&goto=http%3A%2F%2Flocalhost%2Fa.htm%3Fx%3D1%26y%3D2",
            waiting.getRedirectedUrl());

        MockHttpServletResponse exhausted = new MockHttpServletResponse();
        // With the count at maxRetryTimes the retries are spent, and limitUrlWithParams:false
        // sends the limit page without the query.
        assertFalse(retry.request(request("/a.htm", "x=1&alreadyRetryTimes=2"), exhausted));
        assertEquals("/busy.htm", exhausted.getRedirectedUrl());
    }
}
