/*
 * Fluent request-parameter builder on top of RequestParams. It is created through create() and
 * writes into the inherited params map, and each setter returns the same instance for chaining.
 */
package com.drateto.core.util;

import com.drateto.core.params.RequestParams;

public class QueryRequestBuilder extends RequestParams {

    protected  QueryRequestBuilder() {}



    public static QueryRequestBuilder create() {
        QueryRequestBuilder builder = new QueryRequestBuilder();
        return builder;
    }

    /**
     * Joins the ints with commas and stores the result under "Param", so {1, 20, 3} gives
     * "1,20,3". An empty array stores an empty string, and null leaves params untouched.
     */
    public QueryRequestBuilder setIntParams(int[] parameters) {
        if (parameters != null) {
            StringBuilder sb = new StringBuilder();
            int len = parameters.length - 1;
            for(int i=0 ; i<parameters.length; i++) {
                if (i == len) {
                    sb.append(parameters[i]);
                }else {
                    sb.append(parameters[i]);
                    sb.append(',');
                }

            }
            params.put("Param", sb.toString());
        }
        return this;
    }

    public QueryRequestBuilder setParamText(String parameter) {
        super.setSymbol(parameter);
        return this;
    }

    public QueryRequestBuilder setPermis(String param){
        params.put("permis", param);
        return this;
    }

}
