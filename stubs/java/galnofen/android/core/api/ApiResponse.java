// Stand-in for the Galnofen SDK's API response, carrying its payload.
package galnofen.android.core.api;

public class ApiResponse {
    private final ApiPayload apiPayload;

    public ApiResponse(ApiPayload apiPayload) {
        this.apiPayload = apiPayload;
    }

    public ApiPayload getApiPayload() {
        return apiPayload;
    }
}
