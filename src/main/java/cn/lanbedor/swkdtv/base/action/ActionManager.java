/*
 * Schedules actions so that each sprite runs at most one sequence action at a time. addAction
 * either starts an action at once or parks it in pendingActions when a running action already uses
 * the same sprite. update, called once per frame, advances the running actions, drops finished
 * ones, then starts pending actions whose sprite has become free.
 */
package cn.lanbedor.swkdtv.base.action;

import java.util.ArrayList;
import java.util.List;

public class ActionManager {
	
	private ArrayList<Action> actions;
	private ArrayList<Action> pendingActions;
		
	public ActionManager(){
		this.actions=new ArrayList<Action>();
		this.pendingActions=new ArrayList<Action>();
	}
	
	public void addAction(Action action) {
		addAction(action,Action.ACTION_SEQUENCE);
	}
	
	public void addAction(Action action,int type) {
		action.setRuntype(type);
		boolean isRunning = false;
		for(Action runningAction : this.actions){
			//同一个对象，不可以同时执行两个动作
			if(action.runtype==Action.ACTION_SEQUENCE){
				if(runningAction.sprite.equals(action.sprite)){
					isRunning = true;
					break;
				}
			}
		}
		if(isRunning){
			this.pendingActions.add(action);
		}else{
			this.actions.add(action);
			action.runAction();
		}
	}
	
	public boolean isActionRunning(){
		if(this.actions.size()>0){
			for(Action action : this.actions){
				if(action.state!=3){
					return true;
				}
			}
		}
		
		if(this.pendingActions.size()>0){
			for(Action action : this.pendingActions){
				if(action.state!=3){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Pending actions are checked in the order they were added, against running actions that
	 * include ones promoted earlier in this loop. Two queued actions for one sprite therefore
	 * start on separate frames.
	 */
	private void addPendAction() {
		List<Action> actionAdded = new ArrayList<Action>();
		for(Action pendAction : this.pendingActions) {
			boolean isRunning = false;
			for(Action action : this.actions) {
				if(pendAction.sprite.equals(action.sprite)) {
					isRunning = true;
					break;
				}
			}
			if(!isRunning) {
				actionAdded.add(pendAction);
				this.actions.add(pendAction);
				pendAction.runAction();
			}
		}
		if(actionAdded.size() > 0)
			this.pendingActions.removeAll(actionAdded);
	}
	
	public void update() {
		for(Action action : this.actions) {
			// Paused and finished actions are skipped, so a paused action keeps its step.
			if(action.state!=1) continue;
			action.update();
		}
		List<Action> actionFinished = new ArrayList<Action>();
		for(Action action : this.actions) {
			if(action.state == 3) {
				actionFinished.add(action);
			}
		}
		// Finished actions are gathered first and removed afterwards, because removing inside the
		// for-each loop would throw ConcurrentModificationException.
		if(actionFinished.size() > 0)
			this.actions.removeAll(actionFinished);
		
		// Promotion runs after removal, so a sprite freed this frame lets its next action start
		// now; that action takes its first step on the next update.
		if(this.pendingActions.size() > 0)
			addPendAction();
	}
	
	/**
	 * Running actions are marked finished so that other holders see state 3; their finish
	 * listeners are not posted.
	 */
	public void destroy(){
		if(this.actions!=null ){
			for(Action a:this.actions){
				a.state=3;
			}
			this.actions.clear();
		}
		this.pendingActions.clear();
	}
}
