/*
 * Configures the Jackson/Spring REST service for uploads: request bodies are streamed rather than
 * buffered, and an upload converter is added to the message converters.
 */
package com.cydanix.foundation.io.core;

import android.util.Log;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

import roboguice.util.temp.Ln;

public class UploadSpiceService extends JacksonSpringAndroidSpiceService {

	public UploadSpiceService() {
		Ln.getConfig().setLoggingLevel(Log.ERROR);
	}

	@Override
	public RestTemplate createRestTemplate() {
		RestTemplate restTemplate = super.createRestTemplate();
		SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
		// Without this, the whole request body would be held in memory before sending, which is
		// costly for large files.
		requestFactory.setBufferRequestBody(false);
		restTemplate.setRequestFactory(requestFactory);
		restTemplate.getMessageConverters().add(new UploadMessageConverter());
		return restTemplate;
	}
}
