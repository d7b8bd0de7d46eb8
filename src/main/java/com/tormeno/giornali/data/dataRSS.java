/*
 * Carries one parsed feed item's title, link, description and enclosure in public fields, all
 * filled by the constructor.
 */
package com.tormeno.giornali.data;

public class dataRSS {

  public String title;
  public String link;
  public String description;
  public String enclosure;

  public dataRSS(String title, String link, String description, String enclosure) {
    this.title = title;
    this.link = link;
    this.description = description;
    this.enclosure = enclosure;
  }

}
