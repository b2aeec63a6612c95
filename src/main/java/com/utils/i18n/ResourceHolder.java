package com.utils.i18n;

/**
 * Ресурсоощутитель: тексты одной локали, перебираемые по ключам.
 * <p>
 * getString gives the holder's own value, else its parent's, and so on up the chain (full locale
 * -> language -> root). A key found nowhere in the chain gives the key itself, so a missing text
 * never stops the caller.
 */
public interface ResourceHolder extends Iterable<String> {

  /**
   * Получение строки по ключу
   *
   * @param key ключ
   * @return значение из этой цепочки, или сам ключ, если его нет нигде
   */
  String getString(String key);

  /**
   * Получение родителя
   *
   * @return родитель, или null
   */
  ResourceHolder getParent();

  /**
   * Установка родителя
   *
   * @param parent родитель
   */
  void setParent(ResourceHolder parent);
}
