package com.cydanix.foundation.io.core;

import android.util.Log;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class UploadSpiceService extends JacksonSpringAndroidSpiceService {

	public UploadSpiceService() {
		roboguice.util.temp.Ln.getConfig().setLoggingLevel(Log.ERROR);
	}

	@Override
	public RestTemplate createRestTemplate() {
		RestTemplate restTemplate = super.createRestTemplate();
		SimpleClientHttpRequestFactory converter = new SimpleClientHttpRequestFactory();
		converter.setBufferRequestBody(false);
		restTemplate.setRequestFactory(converter);
		restTemplate.getMessageConverters().add(new UploadMessageConverter());
		return restTemplate;
	}
}
