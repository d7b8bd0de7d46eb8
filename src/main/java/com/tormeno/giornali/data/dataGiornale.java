/*
 * Holds one newspaper entry as getter and setter pairs for its id, category, name, image, URL and
 * keywords, all strings, and sorts entries by name ignoring case. The image and keywords accessors
 * are named getImageGiornale, setImageGiornale, getKeyGiornale and setKeyGiornale rather than
 * after their fields.
 */
package com.tormeno.giornali.data;

public class dataGiornale implements Comparable<dataGiornale> {

  private String idGiornale;
  private String categoriaGiornale;
  private String nomeGiornale;
  private String imgGiornale;
  private String urlGiornale;
  private String keywordsGiornale;

  public String getIDGiornale() {
    return idGiornale;
  }

  public void setIDGiornale(String idGiornale) {
    this.idGiornale = idGiornale;
  }

  public String getCategoriaGiornale() {
    return categoriaGiornale;
  }

  public void setCategoriaGiornale(String categoriaGiornale) {
    this.categoriaGiornale = categoriaGiornale;
  }

  public String getNomeGiornale() {
    return nomeGiornale;
  }

  public void setNomeGiornale(String nomeGiornale) {
    this.nomeGiornale = nomeGiornale;
  }

  public String getImageGiornale() {
    return imgGiornale;
  }

  public void setImageGiornale(String imgGiornale) {
    this.imgGiornale = imgGiornale;
  }

  public String getUrlGiornale() {
    return urlGiornale;
  }

  public void setUrlGiornale(String urlGiornale) {
    this.urlGiornale = urlGiornale;
  }

  public String getKeyGiornale() {
    return keywordsGiornale;
  }

  public void setKeyGiornale(String keywordsGiornale) {
    this.keywordsGiornale = keywordsGiornale;
  }

  @Override
  public int compareTo(dataGiornale o) {
    // Both names are lowercased with the default locale before comparing, so "bcd" sorts after
    // "Abc". A null name on either side throws NullPointerException.
    return (this.nomeGiornale.toLowerCase()).compareTo(o.nomeGiornale.toLowerCase());
  }


}
