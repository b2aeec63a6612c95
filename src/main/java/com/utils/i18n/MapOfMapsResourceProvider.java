/*
 * Builds resource holders from in-memory maps, one holder per outer entry, then serves them by
 * exact ResourceLocale lookup or hands all of them to a ResourcePool.
 */
package com.utils.i18n;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Провайдер, дающий ресурсы, закодированные в Map'ах
 *
 */
public class MapOfMapsResourceProvider implements ResourceProvider {

  private final Map<ResourceLocale, MapResourceHolder> holders;

  private MapOfMapsResourceProvider(Map<ResourceLocale, MapResourceHolder> holders) {
    this.holders = holders;
  }

  /**
   * Each outer key is a locale part such as _ru_RU, which is joined with baseName to form the
   * lookup key; a part with more than three pieces makes ResourceLocale throw
   * IllegalArgumentException.
   */
  public static MapOfMapsResourceProvider create(String baseName, Map<String, Map<String, String>> resourceMap) {
    Map<ResourceLocale, MapResourceHolder> holders = Maps.newHashMapWithExpectedSize(resourceMap.size());
    for (Map.Entry<String, Map<String, String>> e : resourceMap.entrySet()) {
      MapResourceHolder resource = MapResourceHolder.fromMap(e.getKey(), e.getValue());
      holders.put(new ResourceLocale(baseName, e.getKey()), resource);
    }
    return new MapOfMapsResourceProvider(holders);
  }

  @Override
  public ResourceHolder getResource(ResourceLocale rl) {
    // Returns null when no holder matches this exact base name and locale, and does no fallback to
    // a parent locale.
    return holders.get(rl);
  }

  public void addTo(ResourcePool pool) {
    holders.forEach(pool::addResourceHolder);
  }
}
