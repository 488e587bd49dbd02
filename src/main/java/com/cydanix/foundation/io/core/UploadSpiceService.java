package com.cydanix.foundation.io.core;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.springframework.http.a.q;
import org.springframework.web.client.RestTemplate;

public class UploadSpiceService extends JacksonSpringAndroidSpiceService {

	public UploadSpiceService() {
		a.a.a.a_2.a().a(6);
	}

	@Override
	public RestTemplate createRestTemplate() {
		RestTemplate restTemplate = super.createRestTemplate();
		q converter = new q();
		converter.a(false);
		restTemplate.a(converter);
		restTemplate.c().add(new UploadMessageConverter());
		return restTemplate;
	}
}
