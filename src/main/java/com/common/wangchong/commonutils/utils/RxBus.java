package com.common.wangchong.commonutils.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Events by tag, used on the main thread: every register gets its own subject, and post emits
 * to all subjects of the tag.
 */
public class RxBus {
	private static final RxBus instance = new RxBus();
	private final Map<Object, List<Subject>> subjects = new HashMap<>();

	public static RxBus getInstance() {
		return instance;
	}

	public <T> Observable<T> register(Object tag) {
		List<Subject> list = subjects.get(tag);
		if (list == null) {
			list = new ArrayList<>();
			subjects.put(tag, list);
		}
		Subject<T> subject = PublishSubject.create();
		list.add(subject);
		return subject;
	}

	public void unregister(Object tag, Observable<?> observable) {
		List<Subject> list = subjects.get(tag);
		if (list != null) {
			list.remove(observable);
			if (list.isEmpty()) {
				subjects.remove(tag);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void post(Object tag, Object content) {
		List<Subject> list = subjects.get(tag);
		if (list == null) {
			return;
		}
		// A copy, so subscribers may register or unregister while the event is delivered.
		for (Subject subject : new ArrayList<>(list)) {
			subject.onNext(content);
		}
	}
}
