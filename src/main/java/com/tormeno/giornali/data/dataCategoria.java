/*
 * Holds one category's id, name and order number, and compareTo sorts categories by that number,
 * smallest first.
 */
package com.tormeno.giornali.data;

public class dataCategoria implements Comparable<dataCategoria> {

  private String idCategoria;
  private String nomeCategoria;
  private Integer ordineCategoria;

  public String getIDCategoria() {
    return idCategoria;
  }

  public void setIDCategoria(String idCategoria) {
    this.idCategoria = idCategoria;
  }

  public String getNomeCategoria() {
    return nomeCategoria;
  }

  public void setNomeCategoria(String nomeCategoria) {
    this.nomeCategoria = nomeCategoria;
  }

  public Integer getOrdineCategoria() {
    return ordineCategoria;
  }

  public void setOrdineCategoria(Integer ordineCategoria) {
    this.ordineCategoria = ordineCategoria;
  }

  @Override
  public int compareTo(dataCategoria o) {
    // Delegates to Integer.compareTo, so a null order number on either side throws
    // NullPointerException. For orders 2 and 5 the result is negative, which puts this one first.
    return (this.ordineCategoria).compareTo(o.ordineCategoria);
  }

}
