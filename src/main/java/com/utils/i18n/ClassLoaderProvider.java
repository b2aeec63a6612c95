package com.utils.i18n;

/**
 * Источник загрузчика классов, спрашиваемый при каждой загрузке ресурса
 *
 */
@FunctionalInterface
public interface ClassLoaderProvider {

  /**
   * Получение загрузчика классов
   *
   * @return загрузчик классов
   */
  ClassLoader getClassLoader();
}
