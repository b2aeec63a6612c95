package com.utils.log;

import java.util.HashMap;

import org.slf4j.MDC;

/**
 * Автоматическое поддержание MDC-контекста для slf4j в актульном состоянии.
 *
 * Допустим мы хотим на любое сообщение в логе проставить поле userhash со значением $USERHASH$.
 * Для этого configuration slf4j'а должен содержать в паттерне сообщений инструкцию %X{userhash}.
 *
 * Теперь, если нам нужно вызывать другой метод, где этот userhash недоступен и где мы тоже хотим поставить этот
 * userhash, мы можем сделать так:
 *
 * Метод А:
 * MDCUtil.push("userhash", userhash);
 * someOtherMethodB();
 * <p>
 * Метод B:
 * MDCUtil.push("userhash", userhash);
 * logger.debug("trace event");
 * MDCUtil.pop("userhash");
 *
 * Тогда trace-события метода B будут логгироваться вместе с метод A и можно будет найти нужный вызов по userhash.
 *
 */
public class MDCUtil {

    /**
     * Push depth per key, kept separately for each thread.
     */
    private static class MDCTL
    {
        private final HashMap<String, Integer> pushed = new HashMap<>();
    }

    private static final ThreadLocal<MDCTL> mdctl = new ThreadLocal<>();

    private static int getLevel(String key)
    {
        final MDCTL mdcctx = mdctl.get();
        if (mdcctx == null)
            return 0;
        Integer level = mdcctx.pushed.get(key);
        if (level == null)
            return 0;
        return level;
    }

    private static void setLevel(String key, Integer level)
    {
        MDCTL mdcctx = mdctl.get();
        if (mdcctx == null)
        {
            mdcctx = new MDCTL();
            mdctl.set(mdcctx);
        }
        if (level != null)
            mdcctx.pushed.put(key, level);
        else
            mdcctx.pushed.remove(key);
    }

    /**
     * Поместить элемент в MDC. Если ключ уже помещён через push, значение не меняется,
     * а увеличивается уровень вложенности; парный pop его откатывает.
     */
    public static void push(String key, String value)
    {
        // Any exception from MDC is swallowed, so keeping the logging context never breaks the
        // caller.
        try
        {
            final String current = MDC.get(key);
            // The key is absent from MDC, so nesting restarts at depth 1 even if an old depth is
            // still stored.
            if (current == null)
            {
                MDC.put(key, value);
                setLevel(key, 1);
            }
            else
            {
                final int level = getLevel(key);
                // The key was set directly through MDC rather than by push. It is overwritten and
                // taken over at depth 1, so the next pop removes it.
                if (level == 0)
                {
                    MDC.put(key, value);
                    setLevel(key, 1);
                }
                else
                {
                    // An inner push keeps the outer value and ignores the new one. Example:
                    // push("u", "a") then push("u", "b") leaves "a" at depth 2.
                    setLevel(key, level + 1);
                }
            }
        }
        catch (Exception ignore){}
    }

    /**
     * Откатить элемент в MDC.
     * Если это был внешний уровень вложенности push, ключ будет удалён из MDC.
     */
    public static void pop(String key)
    {
        try
        {
            final int level = getLevel(key);
            // A pop at depth 0 or 1, or after the key has vanished from MDC, removes the key and
            // clears its depth.
            if (level > 1 && MDC.get(key) != null)
            {
                setLevel(key, level - 1);
            }
            else
            {
                MDC.remove(key);
                setLevel(key, null);
            }
        }
        catch (Exception ignore){}
    }

    /**
     * Заменить значение поля в MDC на другое.
     * Фактически вызывает синхронно pop-push, но вызов данного метода симантически яснее и семантически
     * обоснованнее, если в смысле внешнего кода это не обрывается вызов одного метода и вызов другого.
     */
    public static void replace(String key, String value)
    {
        // Because push keeps an existing outer value, this changes the value only at depth 1 or
        // below. Example: at depth 2 with "a", pop goes to depth 1, then push goes back to depth 2
        // with "a" still set.
        pop(key);
        push(key, value);
    }
}
