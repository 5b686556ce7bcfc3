/*
 * Tracks TaskController objects in three shared static lists (running, waiting and paused) and
 * limits how many run at once to maxRuningSize, which defaults to 5. start hands a controller to
 * App.poolExecutor and records it as running when there is room, and otherwise queues it as
 * waiting. Each started controller gets a ScheduleHandler, and the controller reports back through
 * it with one of the bit codes below. The handler takes the controller out of the running list,
 * moving it to the paused list on PAUSED, and then doSchedule promotes the oldest waiting
 * controller. The static lookup and removal methods work on the same lists as the singleton, and
 * each scans running, then waiting, then paused.
 */
package com.utils.task;

import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ControlScheduler implements Closeable {
        private ControlScheduler() {
        }

        /**
         * 单例模式实现，提供ControlScheduler的instance
         * @return ControlScheduler的单例实例
         */
        public static ControlScheduler getInstance() {
                // Lazy singleton: syncInit checks again under the class lock, so two threads that
                // both see null still create only one instance.
                if (instance == null) {
                        syncInit();
                }
                return instance;
        }

        private static synchronized void syncInit() {
                if (instance == null) {
                        instance = new ControlScheduler();
                }
        }

        /**
         * 返回最大运行数
         * @return 允许运行的最大数
         */
        public int getMaxRuningSize() {
                return maxRuningSize;
        }

        /**
         * 设置允许运行的最大数
         *
         */
        public void setMaxRuningSize(int maxRuningSize) {
                // The new limit is only read by later start and doSchedule calls; lowering it does
                // not stop controllers that are already running.
                this.maxRuningSize = maxRuningSize;
        }

        /**
         * 通过调度器查询并寻找到一个等待状态的Controller，并使他开始执行
         */
        private void doSchedule() {
                // Promotes at most one waiting controller per call, which matches one slot freed
                // per handler message; e.g. with a limit of 5, 5 running and 2 waiting, a SUCCESS
                // drops running to 4, the head of the waiting list starts, and the lists end at 5
                // running and 1 waiting.
                if (runingTasks.size() < maxRuningSize && waitTasks.size() > 0) {
                        // Taking it off the waiting list before start matters, because start only
                        // adds a controller to the running list when find no longer sees it
                        // anywhere.
                        TaskController controller = waitTasks.remove(0);
                        start(controller);
                }
        }

        /**
         * 启动一个Controller
         * @param ctrl 将被开始执行的Controller
         */
        public void start(TaskController ctrl) {
                if (ctrl != null) {
                        // The handler is attached only once and reused on later starts; a Handler
                        // made with no Looper argument binds to the Looper of the thread that
                        // calls start.
                        if (ctrl.getScheduleHandler() == null) {
                                ctrl.setScheduleHandler(new ScheduleHandler());
                        }
                        // A paused controller that starts again leaves the paused list first.
                        pauseTasks.remove(ctrl);
                        // The limit is checked against the running list only, so paused and
                        // waiting controllers do not count toward it.
                        if (runingTasks.size() < maxRuningSize) {
                                // A controller already in any list is not added again, which keeps
                                // each controller in at most one list through start.
                                if (!find(ctrl)) {
                                        runingTasks.add(ctrl);
                                }
                                // New and paused controllers get prepare() before they are
                                // executed.
                                if (ctrl.getCurrentStatus() == TaskController.INITIALIZED || ctrl.getCurrentStatus() == TaskController.PAUSED) {
                                        ctrl.prepare();
                                }
                                // The controller is submitted to the pool in this branch even when
                                // find returned true and nothing was added.
                                App.poolExecutor.execute(ctrl);
                        } else {
                                if (!find(ctrl)) {
                                        // Over the limit the controller only joins the tail of the
                                        // waiting list; it runs later through doSchedule when a
                                        // SUCCESS, STOPPED, PAUSED, ERROR or DELETED message frees
                                        // a slot.
                                        waitTasks.add(ctrl);
                                }
                        }
                }
        }

        /**
         * 暂停一个Controller
         * @param ctrl 被暂停的Controller
         */
        public void pause(TaskController ctrl) {
                if (ctrl != null) {
                        // Only asks the controller to pause; the lists change when the controller
                        // sends PAUSED to its ScheduleHandler.
                        ctrl.pause();
                }
        }

        /**
         * 停止一个Controller
         * @param ctrl 停止一个Controller
         */
        public void stop(TaskController ctrl) {
                if (ctrl != null) {
                        // The running list is updated later, when the controller sends STOPPED to
                        // its handler.
                        ctrl.stop();
                }
        }

        /**
         * 从调度器中删除一个Controller并调用其delete
         * @param ctrl 删除一个Controller
         */
        public void delete(TaskController ctrl) {
                if (ctrl != null) {
                        // Removing before delete means lookups stop finding the controller at
                        // once; the later DELETED message calls remove again, which changes
                        // nothing for an absent controller, and then promotes a waiting one.
                        remove(ctrl);
                        ctrl.delete();
                }
        }

        /**
         * 查询调度器中是否已没有任何任务
         * @return true表示没有任何任务，false表示仍有任务
         */
        public boolean isHasTaskRunning() {
                // Returns true only when all three lists are empty, that is, when the scheduler
                // tracks no controller at all.
                return ((pauseTasks.size() == 0) && (waitTasks.size() == 0) && (runingTasks.size() == 0));

        }

        /**
         * 在调度器中查询一个Controller是否正在被处理
         * @param ctrl 被查询的Controller
         * @return true表示有，false表示没有
         */
        public boolean find(TaskController ctrl) {
                // Membership uses List.contains, so it follows the controller's equals.
                return runingTasks.contains(ctrl) || waitTasks.contains(ctrl) || pauseTasks.contains(ctrl);
        }

        /**
         * 从调度器中删除已存在的Controller
         * @param ctrl 被删除的Controller
         */
        public void remove(TaskController ctrl) {
                // Stops at the first list that held the controller, checking running, then paused,
                // then waiting.
                if (!runingTasks.remove(ctrl)) {
                        if (!pauseTasks.remove(ctrl)) {
                                waitTasks.remove(ctrl);
                        }
                }
        }

        /**
         * 重置所有Controller并从调度器中删除
         */
        public static  void removeAll() {
                // Drains each list from the front, resetting every controller before dropping it;
                // no handler message is involved, so doSchedule does not run.
                if (runingTasks.size() > 0) {
                        do {
                                runingTasks.get(0).reset();
                                runingTasks.remove(runingTasks.get(0));
                        } while (runingTasks.size() > 0);
                }
                if (waitTasks.size() > 0) {
                        do {
                                waitTasks.get(0).reset();
                                waitTasks.remove(waitTasks.get(0));
                        } while (waitTasks.size() > 0);
                }
                if (pauseTasks.size() > 0) {
                        do {
                                pauseTasks.get(0).reset();
                                pauseTasks.remove(pauseTasks.get(0));
                        } while (pauseTasks.size() > 0);
                }
        }


        /**
         * 根据数据id判断是否正在下载
         *
         * @param dt_id 数据id
         * @return true表示调度器中有该id的Controller
         */
        public static boolean isDownloadingByID(String dt_id) {
                // A null or empty id is never found; any other id is compared against
                // getDataSource().getId() of every tracked controller, so each of those ids must
                // be non-null.
                if (dt_id == null || "".equals(dt_id))
                        return false;
                Iterator<TaskController> it = runingTasks.iterator();
                while (it.hasNext()) {
                        TaskController ctrl = it.next();
                        if (ctrl.getDataSource().getId().equals(dt_id)) {
                                return true;
                        }
                }
                it = waitTasks.iterator();
                while (it.hasNext()) {
                        TaskController ctrl = it.next();
                        if (ctrl.getDataSource().getId().equals(dt_id)) {
                                return true;
                        }
                }
                it = pauseTasks.iterator();
                while (it.hasNext()) {
                        TaskController ctrl = it.next();
                        if (ctrl.getDataSource().getId().equals(dt_id)) {
                                return true;
                        }
                }
                return false;
        }
        /**
         * 根据id从调度器中删除已存在的Controller
         * @param id 唯一标识
         */
        public static void removeControllerById(String id){
        	// Removes at most one matching controller per list, and breaking right after the
        	// removal avoids stepping over the element that shifts into index i; a null id matches
        	// nothing.
        	if(runingTasks.size() > 0){
        		for(int i=0;i < runingTasks.size();i++){
        			if(runingTasks.get(i).getDataSource().getId().equals(id)){
				         runingTasks.remove(runingTasks.get(i));
				         break;
        			}
        		}
        	}
        	if(waitTasks.size() >0 ){
        		for(int j=0;j< waitTasks.size();j++){
        			if(waitTasks.get(j).getDataSource().getId().equals(id)){
        				waitTasks.remove(waitTasks.get(j));
        				break;
        			}
        		}
        	}
        	if(pauseTasks.size()>0){
        		for(int k=0;k < pauseTasks.size();k++){
        			if(pauseTasks.get(k).getDataSource().getId().equals(id)){
        				pauseTasks.remove(pauseTasks.get(k));
        				break;
        			}
        		}
        	}
        }

        /**
        * 根据id从调度器中找到已存在的Controller
        * @param id 唯一标识
        */
        public static TaskController getControllerById(String id){
        	// Returns the first match in the order running, waiting, paused, or null when no list
        	// holds the id.
        	Iterator<TaskController> it = runingTasks.iterator();
            while (it.hasNext()) {
                TaskController ctrl = it.next();
                if (ctrl.getDataSource().getId().equals(id)) {
                    return ctrl;
                }
            }
            it = waitTasks.iterator();
            while (it.hasNext()) {
                TaskController ctrl = it.next();
                if (ctrl.getDataSource().getId().equals(id)) {
                    return ctrl;
                }
            }
            it = pauseTasks.iterator();
            while (it.hasNext()) {
                TaskController ctrl = it.next();
                if (ctrl.getDataSource().getId().equals(id)) {
                    return ctrl;
                }
            }
        	return null;
        }

        @Override
        public void close() throws IOException {
                // Only asks each tracked controller to stop; the lists are emptied afterwards by
                // the STOPPED messages, not here.
                synchronized (runingTasks) {
                        for (int i = 0; i < runingTasks.size(); i++) {
                                stop(runingTasks.get(i));
                        }
                }
                synchronized (pauseTasks) {
                        for (int i = 0; i < pauseTasks.size(); i++) {
                                stop(pauseTasks.get(i));
                        }
                }
                synchronized (waitTasks) {
                        for (int i = 0; i < waitTasks.size(); i++) {
                                stop(waitTasks.get(i));
                        }
                }
        }

        /**
         * Message codes, distinct bit values, that a controller sends with notifySchedule and
         * ScheduleHandler reads as Message.what.
         */
        public static final int SUCCESS = 1;
        public static final int PAUSED = 2;
        public static final int STOPPED = 4;
        public static final int ERROR = 8;
        public static final int DELETED = 16;

        /**
         * The three lists are static, so every instance and every static method share one set of
         * task lists.
         */
        private static ControlScheduler instance;
        private static List<TaskController> runingTasks;
        private static List<TaskController> waitTasks;
        private static List<TaskController> pauseTasks;
        private static int defaultMaxRuningSize = 5;
        private int maxRuningSize = defaultMaxRuningSize;
        static {
                // These are only starting capacities; the lists grow as needed.
                runingTasks = new ArrayList<TaskController>(5);
                waitTasks = new ArrayList<TaskController>(10);
                pauseTasks = new ArrayList<TaskController>(10);
        }

        /**
         * Every message's obj must be the TaskController that sent it, because it is cast without
         * a check.
         */
        private final class ScheduleHandler extends Handler {
                @Override
                public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        TaskController ctrl = (TaskController) msg.obj;
                        switch (msg.what) {
                                case SUCCESS: {
                                        runingTasks.remove(ctrl);
                                        ControlScheduler.this.doSchedule();
                                        break;
                                }
                                case STOPPED: {
                                        runingTasks.remove(ctrl);
                                        ControlScheduler.this.doSchedule();
                                        break;
                                }
                                case PAUSED: {
                                        runingTasks.remove(ctrl);
                                        // A paused controller stays tracked, so find and the
                                        // lookups by id still see it, until start takes it out of
                                        // the paused list again.
                                        pauseTasks.add(ctrl);
                                        ControlScheduler.this.doSchedule();
                                        break;
                                }
                                case ERROR: {
                                        runingTasks.remove(ctrl);
                                        ControlScheduler.this.doSchedule();
                                        break;
                                }
                                case DELETED : {
                                        // DELETED may arrive for a controller in any list, so it
                                        // uses remove instead of touching only the running list.
                                        ControlScheduler.this.remove(ctrl);
                                        ControlScheduler.this.doSchedule();
                                }
                        }
                }
        }

}
