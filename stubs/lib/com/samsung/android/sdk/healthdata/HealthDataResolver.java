/*
 * Stand-in for the Samsung Health SDK, a host that cannot be had here: it lets the app run its own
 * S Health paths as if S Health were installed and granted what it is asked.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/** Inserts health data into the store; a request needs a data type and at least one record. */
public class HealthDataResolver {

    public interface InsertRequest {
        void addHealthData(HealthData data);

        class Builder {
            private String dataType;

            public Builder setDataType(String dataType) {
                this.dataType = dataType;
                return this;
            }

            public InsertRequest build() {
                if (dataType == null) {
                    throw new IllegalStateException("No data type");
                }
                return new Request();
            }
        }
    }

    private static class Request implements InsertRequest {
        final List<HealthData> data = new ArrayList<>();

        @Override
        public void addHealthData(HealthData healthData) {
            data.add(healthData);
        }
    }

    public HealthDataResolver(HealthDataStore store, Handler handler) {
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> insert(InsertRequest request) {
        List<HealthData> data = ((Request) request).data;
        HealthDataStore.INSERTED.addAll(data);
        return new HealthResultHolder<>(new HealthResultHolder.BaseResult(data.isEmpty() ? 8 : HealthResultHolder.BaseResult.STATUS_SUCCESSFUL));
    }
}
