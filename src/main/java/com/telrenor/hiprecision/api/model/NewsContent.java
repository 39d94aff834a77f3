/*
 * One news item as Gson reads it: titles, body, image address.
 */
package com.telrenor.hiprecision.api.model;

public class NewsContent {
    public String title;
    public String subtitle;
    public String content;
    public String imageUrl;
}
