package com.utils.i18n;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Ресурсоощутитель над Map'ом ключ -> текст
 *
 */
public class MapResourceHolder implements ResourceHolder {

  private final String name;
  private final Map<String, String> map;
  private ResourceHolder parent;

  /**
   * Создание над заданным Map'ом; он не копируется
   *
   * @param name имя ресурса
   * @param map тексты по ключам
   */
  public MapResourceHolder(String name, Map<String, String> map) {
    this.name = name;
    this.map = map;
  }

  /**
   * Создание над копией Map'а, так что поздние изменения исходного не видны
   *
   * @param name имя ресурса
   * @param map тексты по ключам
   * @return ресурсоощутитель
   */
  public static MapResourceHolder fromMap(String name, Map<String, String> map) {
    return new MapResourceHolder(name, new HashMap<>(map));
  }

  @Override
  public String getString(String key) {
    String value = map.get(key);
    if (value != null) {
      return value;
    }
    return parent != null ? parent.getString(key) : key;
  }

  @Override
  public ResourceHolder getParent() {
    return parent;
  }

  @Override
  public void setParent(ResourceHolder parent) {
    this.parent = parent;
  }

  @Override
  public Iterator<String> iterator() {
    return Collections.unmodifiableSet(map.keySet()).iterator();
  }

  @Override
  public String toString() {
    return "MapResourceHolder [" + name + "]";
  }
}
