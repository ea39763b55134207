/*
 * Stand-in for the request-for-assistance web app that the app's interop screen adds to its page (the
 * app's own bundle is not to be had): a plain form in three steps, drawn in the element the app names as
 * its target. It talks to the app as the interop screen expects: JSInterface.postMessage with "isReady",
 * "update" (the step's route and title) and "done"; the app answers with "publish" events: "init" (the
 * installation, and the step to open at), "navigate" (back to an earlier step) and "unmount".
 */
(function () {
    var steps = [
        {route: 'describe-problem', title: 'Describe the problem'},
        {route: 'describe-urgency', title: 'How urgent is it?'},
        {route: 'confirm', title: 'Confirm the request'}
    ];
    var request = {target: 'div.zendalio', problem: '', urgency: 'normal'};

    function post(message) {
        if (window._ecareChannel && window.JSInterface) window.JSInterface.postMessage(JSON.stringify(message));
    }

    function element(tag, text, parent) {
        var e = document.createElement(tag);
        if (text) e.textContent = text;
        parent.appendChild(e);
        return e;
    }

    function show(route) {
        var index = Math.max(0, steps.findIndex(function (s) { return s.route === route; }));
        var root = document.querySelector(request.target);
        root.innerHTML = '';
        element('h2', steps[index].title, root);
        element('p', 'Installation ' + request.installation, root);
        if (index === 0) {
            var problem = element('textarea', request.problem, root);
            problem.oninput = function () { request.problem = problem.value; };
        } else if (index === 1) {
            var urgency = element('select', null, root);
            ['low', 'normal', 'high'].forEach(function (u) { element('option', u, urgency).selected = u === request.urgency; });
            urgency.onchange = function () { request.urgency = urgency.value; };
        } else {
            element('p', request.problem + ' (' + request.urgency + ')', root);
        }
        var next = element('button', index < steps.length - 1 ? 'Next' : 'Send', root);
        next.onclick = function () {
            if (index < steps.length - 1) return show(steps[index + 1].route);
            root.innerHTML = '';
            element('h2', 'Your request has been sent.', root);
            post({eventName: 'done', step: {route: 'sent', title: 'Request sent'}});
        };
        post({eventName: 'update', step: steps[index]});
    }

    window.addEventListener('publish', function (event) {
        var detail = event.detail;
        if (detail.channel !== 'requestForAssistance') return;
        if (detail.eventName === 'init') {
            request.installation = detail.data.installation_id;
            request.target = detail.target || request.target;
            show(detail.step.route);
        } else if (detail.eventName === 'navigate') {
            show(detail.step.route);
        } else if (detail.eventName === 'unmount') {
            document.querySelector(request.target).innerHTML = '';
        }
    });
    post({eventName: 'isReady'});
})();
