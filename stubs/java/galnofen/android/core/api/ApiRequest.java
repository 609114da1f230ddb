// Stand-in for the Galnofen SDK's API request, carrying its payload.
package galnofen.android.core.api;

public class ApiRequest {
    private final ApiPayload apiPayload;

    public ApiRequest(ApiPayload apiPayload) {
        this.apiPayload = apiPayload;
    }

    public ApiPayload getApiPayload() {
        return apiPayload;
    }
}
