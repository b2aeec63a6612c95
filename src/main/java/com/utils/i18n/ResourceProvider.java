package com.utils.i18n;

/**
 * Провайдер ресурсоощутителей
 *
 */
public interface ResourceProvider {

  /**
   * Получение ресурсоощутителя ровно для заданного имени и локали
   *
   * @param rl полное имя ресурса
   * @return ресурсоощутитель, или null, если у провайдера его нет (пул тогда спрашивает следующего)
   */
  ResourceHolder getResource(ResourceLocale rl);
}
