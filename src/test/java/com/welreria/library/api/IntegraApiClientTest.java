package com.welreria.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.location.Location;

import com.welreria.library.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

public class IntegraApiClientTest extends AppTestCase {

	private static class Answer<T> implements IntegraApiClient.ApiCallback<T> {
		final AtomicReference<Object> value = new AtomicReference<Object>();

		@Override
		public void callback(T response) {
			value.set(response);
		}

		@Override
		public void error() {
			value.set("error");
		}
	}

	@Test
	public void signedRequestComesBackParsed() {
		Location riverton = new Location("gps");
		riverton.setLatitude(40.005);
		riverton.setLongitude(-3.005);
		Answer<GetListOfCitiesResponse> answer = new Answer<GetListOfCitiesResponse>();
		new IntegraApiClient(RuntimeEnvironment.getApplication()).getListOfCities(riverton, answer);
		waitFor(() -> answer.value.get() != null);

		GetListOfCitiesResponse response = (GetListOfCitiesResponse) answer.value.get();
		assertEquals(1, response.result);
		assertEquals(Integer.valueOf(1), response.cityIdByLocation);
		assertEquals("Lakeside", response.cities.getCities().get(1).getName());
	}

	@Test
	public void unknownSessionSignsTheUserOut() {
		SessionManager.single().signIn("alice", "secret1", "no-such-session");
		Answer<QueryOperationListResponse> answer = new Answer<QueryOperationListResponse>();
		new IntegraApiClient(RuntimeEnvironment.getApplication()).queryOperationList(1, answer);
		waitFor(() -> answer.value.get() != null);

		assertEquals(-27, ((QueryOperationListResponse) answer.value.get()).resultCode);
		assertFalse(SessionManager.isSignedIn());
	}
}
